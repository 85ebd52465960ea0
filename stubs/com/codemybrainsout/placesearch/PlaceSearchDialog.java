// Stand-in for the unpublished PlaceSearchDialog: a dialog in which a place name is typed and
// handed to the listener; there is no place search service here.
package com.codemybrainsout.placesearch;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

public class PlaceSearchDialog {
    public interface LocationNameListener {
        void locationName(String locationName);
    }

    private final AlertDialog dialog;

    private PlaceSearchDialog(Context context, LocationNameListener listener) {
        EditText field = new EditText(context);
        field.setHint(android.R.string.search_go);
        dialog = new AlertDialog.Builder(context)
                .setView(field)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (listener != null && field.getText().length() > 0) {
                        listener.locationName(field.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private LocationNameListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLocationNameListener(LocationNameListener listener) {
            this.listener = listener;
            return this;
        }

        public PlaceSearchDialog build() {
            return new PlaceSearchDialog(context, listener);
        }
    }
}
