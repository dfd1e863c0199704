/*
 * Turns the app server's envelope into screen callbacks: subscribing calls onLoadingStart, and
 * each envelope goes to onCompleted or to the string-and-code onError. The end of the stream, or a
 * thrown failure, then calls onLoadingFinish, so loading ends in every outcome.
 */
package com.renmeria.lib_common.http.helper;

import com.renmeria.lib_common.http.entity.BaseResponseEntity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Unwraps the envelope: code 200 goes to onCompleted, any other code or a failure to onError. */
public abstract class RxHttpObserver<T> implements Observer<BaseResponseEntity<? extends T>> {

    public abstract void onLoadingStart();

    public abstract void onLoadingFinish();

    public abstract void onCompleted(String msg, T entity);

    public abstract void onError(String error, Integer code);

    @Override
    public void onSubscribe(Disposable d) {
        onLoadingStart();
    }

    @Override
    public void onNext(BaseResponseEntity<? extends T> response) {
        if (response.getCode() == BaseResponseEntity.SUCCESS) {
            onCompleted(response.getMsg(), response.getData());
        } else {
            // A server-side error passes on the server's own msg and code, and loading finishes
            // later in onComplete.
            onError(response.getMsg(), response.getCode());
        }
    }

    @Override
    public void onError(Throwable e) {
        // A thrown failure reports code -1, with a fixed fallback text when the exception has no
        // message; onError runs before onLoadingFinish.
        onError(e.getMessage() == null ? "网络请求失败" : e.getMessage(), -1);
        onLoadingFinish();
    }

    @Override
    public void onComplete() {
        onLoadingFinish();
    }
}
