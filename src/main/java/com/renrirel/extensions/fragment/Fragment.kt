/*
 * Fragment helpers: a view model built lazily and scoped to the fragment, an activity launch that
 * first checks that some activity can handle the intent, and a long snackbar with an optional
 * action.
 */
package com.renrirel.extensions.fragment

import android.content.Intent
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.renrirel.extensions.di.ViewModelFactory

/**
 * The factory provider is called only on first access of the Lazy; later reads reuse the instance
 * held in the fragment's view model store.
 */
inline fun <reified VM : ViewModel> Fragment.viewModels(noinline factoryProvider: () -> ViewModelFactory<VM>): Lazy<VM> {
    return lazy {
        val provider = ViewModelProvider(this, factoryProvider())
        provider[VM::class.java]
    }
}

fun Fragment.startActivitySafe(intent: Intent, @StringRes msg: Int? = null) {
    val pm = requireActivity().packageManager
    // With no matching activity and a null msg, nothing happens.
    if (pm.resolveActivity(intent, 0) != null) {
        startActivity(intent)
    } else {
        msg?.let {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        }
    }
}

fun Fragment.showSnackbar(message: String, action: SnackbarAction?) {
    val snackbar = Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG)
    if (action != null) {
        snackbar.setAction(action.name) { action.block() }
    }
    snackbar.show()
}
