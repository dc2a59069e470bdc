/*
 * Receives the finished task and returns the value for the next step.
 */
package app.tasks;

public interface ContinuationFunction {
    Object apply(Task task) throws Exception;
}
