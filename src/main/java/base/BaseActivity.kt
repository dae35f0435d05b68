/*
 * Base for screens built on a ViewBinding: subclasses must supply the binding and the listeners,
 * and may override the two empty hooks.
 */
package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * Shows the screen's binding, then runs initView, setupServices and setupListeners in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var binding: ViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before setContentView and the hooks, so they can use binding; reading the
        // lateinit field before onCreate throws.
        binding = createBinding()
        setContentView(binding.root)
        initView()
        setupServices()
        setupListeners()
    }

    abstract fun createBinding(): ViewBinding

    open fun initView() {
    }

    open fun setupServices() {
    }

    abstract fun setupListeners()
}
