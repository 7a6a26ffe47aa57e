/*
 * Fragment version of the view-model base: onActivityCreated links the loading and message
 * LiveData to the abstract hooks, so mViewModel must be assigned before that callback runs.
 */
package com.torvaza.deltacorepro.base

import android.os.Bundle
import androidx.lifecycle.Observer

abstract class BaseViewModelFragment<V: BaseViewModel> : BaseFragment() {

    private val mLoadingObserver: Observer<Boolean> = Observer { isLoading: Boolean? ->
        isProcessing(isLoading!!)
    }
    private val mMessageObserver: Observer<Int> = Observer { messageResId -> showMessage(messageResId!!) }

    /**
     * Other classes can read it, but only this class and its subclasses can assign it.
     */
    lateinit var mViewModel: V
        protected set

//region <-- Lifecycle Methods -->//
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each observer is removed before it is observed again, so a repeated onActivityCreated on
        // the same fragment drops the earlier registration and binds it to this fragment.
        mViewModel.dataMessage.removeObserver(mMessageObserver)
        mViewModel.dataMessage.observe(this, mMessageObserver)
        mViewModel.dataLoading.removeObserver(mLoadingObserver)
        mViewModel.dataLoading.observe(this, mLoadingObserver)
    }
//endregion

//region <-- LoadingView Implementation -->//
    abstract fun isProcessing(isLoading: Boolean)
//endregion

//region <-- MEssageView Implementation -->//
    abstract fun showMessage(messageResId: Int)
//endregion

}
