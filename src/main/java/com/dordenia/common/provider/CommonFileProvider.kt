/*
 * Subclass of the support FileProvider that adds no behavior of its own.
 */
package com.dordenia.common.provider

import android.support.v4.content.FileProvider

class CommonFileProvider : FileProvider() {

}
