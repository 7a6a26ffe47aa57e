/*
 * A base activity that links a view model's loading and message LiveData to two abstract hooks
 * that subclasses implement. A subclass must assign mViewModel before calling super.onCreate,
 * because onCreate reads it at once and an unset lateinit throws.
 */
package com.torvaza.deltacorepro.base

import android.os.Bundle
import androidx.lifecycle.Observer

abstract class BaseViewModelActivity<V: BaseViewModel> : BaseActivity() {

    /**
     * The !! throws if null is posted to dataLoading, and the same holds for dataMessage below.
     */
    private val mLoadingObserver: Observer<Boolean> = Observer { isLoading: Boolean? ->
        isProcessing(isLoading!!)
    }
    private val mMessageObserver: Observer<Int> = Observer { messageResId -> showMessage(messageResId!!) }

    protected lateinit var mViewModel: V

//region <-- Livecycle Methods -->//
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel.dataMessage.observe(this, mMessageObserver)
        mViewModel.dataLoading.observe(this, mLoadingObserver)
    }
//endregion

//region <-- LoadingView Implementation -->//
    abstract fun isProcessing(isLoading: Boolean)
//endregion

//region <-- MessageView Implementation -->//
    abstract fun showMessage(messageResId: Int)
//endregion

}
