package i6;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import consent.ConsentCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the consent SDK's consent form, with the fields that ConsentFormCallback's inlined
 * show uses. No form is fetched here: its view is empty.
 */
public final class m_2 implements a8.b_2 {
    public final Application a;
    public final Host b = new Host();
    public Dialog f;
    public final FormView g;
    public final AtomicBoolean h = new AtomicBoolean();
    public final AtomicReference<ConsentCallback> j = new AtomicReference<>();
    public final AtomicReference<k_2> k = new AtomicReference<>();
    /** True while a privacy options form is loading. */
    public boolean l;

    public m_2(Application application) {
        this.a = application;
        this.g = new FormView(application);
    }

    /** Holds the activity that shows the form. */
    public static final class Host {
        public Activity a;
    }

    /** The form's (empty) content view; a() passes an event to the form's page, which is absent. */
    public static final class FormView extends View {
        public FormView(Application application) {
            super(application);
        }

        public void a(String event, String args) {
        }
    }
}
