package com.mm.easypay.mobilemoney.viewmodels

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * Holds the view model's subscriptions and drops them when the view model is cleared.
 */
open class BaseViewModel : ViewModel() {
    protected val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        // Disposes the subscriptions, so no result is delivered after the view model is gone.
        compositeDisposable.clear()
        super.onCleared()
    }
}
