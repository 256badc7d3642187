package com.mm.easypay.mobilemoney.utils

import android.content.Context
import java.io.InputStreamReader
import org.mozilla.javascript.Function

object callJs {
   /**
    * Runs decrypt(encrypted, password) from encdec.js in a new scope on each call. Returns null
    * when no such function is defined.
    */
   fun  callDecryptFunction(mContext:Context,encrypted:String,password:String):Any?{
       val args = arrayOf<Any>(encrypted, password)
       // Every Rhino VM begins with the enter()
       // This Context object is usually stored in a ThreadLocal.
       val rhino: org.mozilla.javascript.Context = org.mozilla.javascript.Context.enter()
       // disabling optimization is required to run interpreted in Android runtime
       rhino.setOptimizationLevel(-1)
       try {

           // Initialize the standard objects (Object, Function, etc.)
           // This must be done before scripts can be executed. Returns
           // a scope object that we use in later calls.
           val myScope = rhino.initStandardObjects()

           // Load the script from the assets.
           val assets = mContext.assets
           // If the asset fails to load, the error is only printed. The lookup below then finds no
           // function and the call returns null.
           try {
               val input = assets.open("encdec.js")
               InputStreamReader(input).use { rhino.evaluateReader(myScope, it, "JavaScript", 1, null) }
           } catch (e: Exception) {
               e.printStackTrace()
           }

           // get the function
           val fct = myScope["decrypt", myScope]
           // convert from Object to Function object
           if (fct is Function) {
               // call the function
               val result = fct.call(rhino, myScope, myScope, args)
               // convert the result to a string
               org.mozilla.javascript.Context.toString(result)
               // Returns the raw Rhino value, not the string produced above.
               return result
           }
       } finally {
           // Rhino requires that you call Context.exit() when you
           // are finished executing scripts.
           org.mozilla.javascript.Context.exit()
       }
       // Reached only when decrypt is missing or is not a function.
       return null
   }
    /**
     * Mirrors callDecryptFunction, calling encrypt(plainText, password) instead.
     */
    fun  callEncryptFunction(mContext:Context,plainText:String,password:String):Any?{
        val args = arrayOf<Any>(plainText, password)
        // Every Rhino VM begins with the enter()
        // This Context object is usually stored in a ThreadLocal.
        val rhino: org.mozilla.javascript.Context = org.mozilla.javascript.Context.enter()
        // disabling optimization is required to run interpreted in Android runtime
        rhino.setOptimizationLevel(-1)
        // The finally block pairs every enter() with exit(), even when the script throws, so this
        // thread is not left with an active Rhino context.
        try {

            // Initialize the standard objects (Object, Function, etc.)
            // This must be done before scripts can be executed. Returns
            // a scope object that we use in later calls.
            val myScope = rhino.initStandardObjects()

            // Load the script from the assets.
            val assets = mContext.assets
            try {
                val input = assets.open("encdec.js")
                InputStreamReader(input).use { rhino.evaluateReader(myScope, it, "JavaScript", 1, null) }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // get the function
            val fct = myScope["encrypt", myScope]
            // convert from Object to Function object
            if (fct is Function) {
                // call the function
                val result = fct.call(rhino, myScope, myScope, args)
                // convert the result to a string
                org.mozilla.javascript.Context.toString(result)
                // As in decrypt, the raw Rhino value is returned, not the converted string.
                return result
            }
        } finally {
            // Rhino requires that you call Context.exit() when you
            // are finished executing scripts.
            org.mozilla.javascript.Context.exit()
        }
        return null
    }

}
