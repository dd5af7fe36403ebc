package fr.dalbetia.mukizblindtest

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hosts the navigation graph; every screen is a fragment of nav_graph. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
