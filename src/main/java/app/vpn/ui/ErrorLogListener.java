package app.vpn.ui;

public final class ErrorLogListener implements o2.p_2.a_2 {
    @Override
    public final void a(o2.t_2 error) {
        error.printStackTrace();
    }
}
