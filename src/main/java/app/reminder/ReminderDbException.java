/*
 * Checked exception that keeps only the message of a wrapped exception, or a given text.
 */
package app.reminder;

final class ReminderDbException extends Exception {
    ReminderDbException(Exception e) {
        super(e.getMessage());
    }

    ReminderDbException(String message) {
        super(message);
    }
}
