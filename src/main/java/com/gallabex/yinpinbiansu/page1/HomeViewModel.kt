/*
 * Holds one LiveData string set to a fixed placeholder message and exposes it read-only as text.
 */
package com.gallabex.yinpinbiansu.page1

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text
}
