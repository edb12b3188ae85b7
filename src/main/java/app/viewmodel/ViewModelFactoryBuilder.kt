/*
 * Collects class-to-initializer pairs in call order and hands them to an
 * InitializerViewModelFactory. Because that factory keeps the last match, a class added twice uses
 * its later initializer.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.ViewModelFactoryDsl
import kotlin.reflect.KClass

@ViewModelFactoryDsl
class ViewModelFactoryBuilder {
    private val initializers: kotlin.collections.ArrayList<InitializerSpec<*>> = ArrayList()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: Function1<CreationExtras, T>) {
        initializers.add(
            InitializerSpec(clazz.java, initializer)
        )
    }

    fun build(): InitializerViewModelFactory {
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }
}
