package com.renreren.widget.util

import android.support.annotation.FontRes
import com.renreren.sdk.v2.R

object FontUtils {

    // Every level currently maps to Roboto Regular
    @FontRes
    fun getRobotoFontResource(boldLevel: Int): Int{
        // The when has only an else branch, so any level, including negative ones, returns the
        // same resource.
        return when(boldLevel){
            else->{
                R.font.roboto_regular
            }
        }
    }
}
