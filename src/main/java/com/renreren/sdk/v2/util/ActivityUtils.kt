/*
 * Dispatches on the runtime type of any receiver so SDK code can get an Activity, or start one,
 * from a support Fragment, an AppCompatActivity, a platform Fragment or a plain Activity. Each
 * method checks those four types in the same order. For any other receiver it does nothing or
 * returns null.
 */
package com.renreren.sdk.v2.util

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

internal object ActivityUtils{

    /**
     * Returns the host activity for fragments, which is null while the fragment is not attached,
     * and the receiver itself for activities.
     */
    fun<T: Any> toActivity(receiver: T): Activity?{
        return when{
            Fragment::class.java.isAssignableFrom(receiver::class.java)->{
                (receiver as Fragment).activity
            }
            AppCompatActivity::class.java.isAssignableFrom(receiver::class.java)->{
                receiver as? AppCompatActivity
            }
            android.app.Fragment::class.java.isAssignableFrom(receiver::class.java)->{
                (receiver as android.app.Fragment).activity
            }
            Activity::class.java.isAssignableFrom(receiver::class.java)->{
                receiver as? Activity
            }
            else->{
                null
            }
        }
    }

    /**
     * Starts for a result with the fixed request code 43981, so the answer comes back to the
     * receiver's own onActivityResult under that code; other receiver types start nothing.
     */
    fun<T: Any> startActivityForResultCompat(receiver: T,intent: Intent){
        when{
            Fragment::class.java.isAssignableFrom(receiver::class.java)->{
                (receiver as Fragment).startActivityForResult(intent, 43981)
            }
            AppCompatActivity::class.java.isAssignableFrom(receiver::class.java)->{
                (receiver as? AppCompatActivity)?.startActivityForResult(intent, 43981)
            }
            android.app.Fragment::class.java.isAssignableFrom(receiver::class.java)->{
                (receiver as android.app.Fragment).startActivityForResult(intent, 43981)
            }
            Activity::class.java.isAssignableFrom(receiver::class.java)->{
                (receiver as? Activity)?.startActivityForResult(intent, 43981)
            }
        }
    }

    fun<T: Any> startActivityInNewTask(receiver: T,intent: Intent){
        // FORWARD_RESULT hands the current activity's reply target to the started activity, so its
        // result reaches whoever started the current one.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        when{
            Fragment::class.java.isAssignableFrom(receiver::class.java)->{
                (receiver as Fragment).startActivity(intent)
            }
            AppCompatActivity::class.java.isAssignableFrom(receiver::class.java)->{
                (receiver as? AppCompatActivity)?.startActivity(intent)
            }
            android.app.Fragment::class.java.isAssignableFrom(receiver::class.java)->{
                (receiver as android.app.Fragment).startActivity(intent)
            }
            Activity::class.java.isAssignableFrom(receiver::class.java)->{
                (receiver as? Activity)?.startActivity(intent)
            }
        }
    }

}
