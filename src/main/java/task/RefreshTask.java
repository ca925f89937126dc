package task;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** The loading dialog that a screen shows while it fetches from the backend; shown at once. */
public final class RefreshTask extends Dialog {
    public RefreshTask(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        show();
    }
}
