package spinner;

import android.widget.Spinner;

import app.serverlist.ServerSpinnerAdapter;

/** Reads and sets a spinner's selection by the entry name that its ServerSpinnerAdapter shows. */
public final class SpinnerHelper {
    public static String getSelectedName(Spinner spinner) {
        ServerSpinnerAdapter adapter = (ServerSpinnerAdapter) spinner.getAdapter();
        int position = spinner.getSelectedItemPosition();
        if (adapter == null || position < 0 || position >= adapter.items.size())
            return null;
        return adapter.items.get(position).name;
    }

    public static void setSelectedName(Spinner spinner, String name) {
        ServerSpinnerAdapter adapter = (ServerSpinnerAdapter) spinner.getAdapter();
        if (adapter == null || name == null)
            return;
        for (int i = 0; i < adapter.items.size(); i++) {
            if (name.equals(adapter.items.get(i).name)) {
                // Selecting the shown entry again would only repeat the selection callback.
                if (spinner.getSelectedItemPosition() != i)
                    spinner.setSelection(i);
                return;
            }
        }
    }
}
