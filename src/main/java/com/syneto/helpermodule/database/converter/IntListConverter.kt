/*
 * Lets ObjectBox store an ArrayList<Int> property as a JSON string, writing it with Gson and
 * reading it back into a list.
 */
package com.syneto.helpermodule.database.converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.objectbox.converter.PropertyConverter

class IntListConverter : PropertyConverter<ArrayList<Int>, String> {

    override fun convertToDatabaseValue(entityProperty: ArrayList<Int>): String {
        return Gson().toJson(entityProperty)
    }

    override fun convertToEntityProperty(databaseValue: String): ArrayList<Int> {
        // An empty column gives a new empty list instead of being parsed.
        if (databaseValue.isEmpty()) return arrayListOf()
        val listType = object : TypeToken<ArrayList<Int>>() {}.type
        return Gson().fromJson<ArrayList<Int>>(databaseValue, listType)!!
    }
}
