/*
 * Looks up the config node for the detail key. If it is not a MenuLink, a not-found text is shown
 * and the button is hidden; otherwise the link's title and text are shown, and the button passes
 * title and url to the activity when it implements Listener.
 */
package app.classification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.R;
import app.config.ConfigLocator;
import app.detail.DetailFragment;
import app.links.MenuLink;
import app.nav.NavFragment;

/**
 * One entry of the waste A-Z (the detail key): its title, text and link.
 */
public class LinkFragment extends DetailFragment {

    public interface Listener {

        void onWebLink(String title, String url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup box = root.findViewById(getContainerId());
        inflater.inflate(R.layout.link_fragment, box, true);
        TextView title = box.findViewById(R.id.link_title);
        TextView text = box.findViewById(R.id.link_text);
        Button open = box.findViewById(R.id.link_open);
        ConfigLocator node = NavFragment.findNode(getContext(), getDetailKey());
        // Covers both a missing node and a node of another type.
        if (!(node instanceof MenuLink)) {
            text.setText(R.string.link_not_found);
            open.setVisibility(View.GONE);
            return root;
        }
        final MenuLink link = (MenuLink) node;
        title.setText(link.getTitle());
        text.setText(link.getText());
        if (link.getUrl() == null) {
            open.setVisibility(View.GONE);
        }
        // The activity is checked at click time, so a detached fragment sends nothing.
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onWebLink(link.getTitle(), link.getUrl());
                }
            }
        });
        return root;
    }
}
