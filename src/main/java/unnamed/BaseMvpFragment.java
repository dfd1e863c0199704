package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;

/** A fragment with a presenter, attached to it as its view for the fragment's life. */
public abstract class BaseMvpFragment<M, V extends BaseMvpView, P extends BaseMvpPresenter<M, V>>
        extends BaseMvpViewFragment implements BaseMvpView {
    private P presenter;

    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView((V) this);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
