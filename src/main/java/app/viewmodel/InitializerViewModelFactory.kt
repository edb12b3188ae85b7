/*
 * Builds ViewModels by finding the spec whose class equals the requested one and calling its
 * initializer with the given extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(private vararg val initializers: InitializerSpec<*>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The last matching initializer wins
        var viewModel: Any? = null
        // Every spec is scanned with no early exit, so a later match overwrites an earlier one. If
        // a later initializer returns a non-ViewModel, the result is reset to null.
        for (spec in initializers) {
            if (spec.modelClass == modelClass) {
                val created = spec.initializer(extras)
                viewModel = if (created is ViewModel) created else null
            }
        }

        if (viewModel != null) {
            @Suppress("UNCHECKED_CAST")
            return viewModel as (T)
        }
        // Reached when no spec matches or the winning initializer gave no ViewModel.
        throw IllegalArgumentException("No initializer set for given class " + modelClass.name)
    }
}
