package io.te2.refapp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.te2.refapp.databinding.ActivityNavigationBinding

/**
 * The launcher activity: the app bar with the venue title, the content container and the bottom
 * navigation.
 */
class NavigationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNavigationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
    }
}
