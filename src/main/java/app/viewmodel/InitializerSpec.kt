/*
 * Pairs a ViewModel class with the function that builds it.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerSpec<T : ViewModel> (
    val modelClass: Class<T>,
    val initializer: Function1<CreationExtras, T>
)
