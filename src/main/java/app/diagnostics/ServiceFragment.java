/*
 * Lists every StateStore key with its stored time and text under a state heading, then adds one
 * run log section for each RunLog source.
 */
package app.diagnostics;

import android.graphics.Color;

import java.util.List;

import app.R;
import app.util.DateParser;
import app.util.RunLog;
import app.util.StateStore;

/**
 * The service screen: the reminder service's stored state markers and its run log.
 */
public class ServiceFragment extends DiagnosticsFragment {

    @Override
    protected void fill() {
        addLine(getString(R.string.service_state), Color.BLACK, true);
        for (StateStore.Key key : StateStore.Key.values()) {
            long time = StateStore.getTime(getContext(), key);
            String text = StateStore.getText(getContext(), key);
            // A stored time of 0 is shown as "-"; the text is appended after " · " only when
            // present.
            String value = time == 0 ? "-" : DateParser.format(getContext(), time);
            addLine(key.name() + ": " + value + (text == null ? "" : " · " + text), Color.DKGRAY, false);
        }
        for (RunLog.Source source : RunLog.Source.values()) {
            addLine(getString(R.string.service_run_log, source.name()), Color.BLACK, true);
            List<String> lines = RunLog.lines(getContext(), source);
            // An empty log still gets a "-" line, so its heading never stands alone.
            if (lines.isEmpty()) {
                addLine("-", Color.GRAY, false);
            }
            // Printed in reverse of the stored order, last stored line first.
            for (int i = lines.size() - 1; i >= 0; i--) {
                addLine(lines.get(i), Color.DKGRAY, false);
            }
        }
    }
}
