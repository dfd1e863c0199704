package unnamed;

/** Holds the model it creates and the view it is attached to. */
public abstract class BaseMvpPresenter<M, V> {
    private final M model = createModel();
    private V view;

    protected abstract M createModel();

    public M getModel() {
        return model;
    }

    public V getView() {
        return view;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
