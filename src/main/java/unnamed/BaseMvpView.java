package unnamed;

/** What every screen of the MVP layer offers its presenter. */
public interface BaseMvpView {
    void showToast(String msg);

    void showLoadingDialog();

    void dismissLoadingDialog();
}
