/*
 * Supplies ScannerViewModel through Koin, scoped to the given owner, as a no-argument function.
 */
package com.torvaza.deltacorepro.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.torvaza.deltacorepro.ui.scan.ScannerViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class ScannerViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : Function0<ViewModel> {

    /**
     * Koin reuses an instance already in the owner's store; the parameters function is passed
     * through for first creation.
     */
    override fun invoke(): ViewModel =
        owner.getViewModel(ScannerViewModel::class, qualifier, parameters)

}
