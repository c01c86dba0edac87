/*
 * An open, empty ViewModel for subclasses to extend.
 */
package com.norvovia.viewmodel

import androidx.lifecycle.ViewModel

open class BaseWebViewViewModel : ViewModel()
