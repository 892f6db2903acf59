package com.syritec.macbook.styleengine.DataStructure

data class StyleString(var string:String = "",var lineBreak:Boolean = false)
{
    /**
     * Compares case-insensitively, e.g. "Hello" has prefix "he"; an empty prefix always matches.
     */
    fun hasPrefix(prefix:String):Boolean
    {
        return string.length >= prefix.length && string.substring(0, prefix.length).toLowerCase() == prefix.toLowerCase();
    }

    fun appendPrefix(prefix:String)
    {
        string = prefix + string;
    }
}
