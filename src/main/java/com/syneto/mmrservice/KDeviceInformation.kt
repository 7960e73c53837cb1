/*
 * Reads device properties through reflection on android.os.SystemProperties, so the same code
 * loads where that class is absent and simply fails there. readSamsungCSC returns one property as
 * a String. readServiceProviderSoftwareVersion builds three candidate omc.info paths from three
 * properties, takes the first that exists through determineFirstValidPath, parses it as XML and
 * returns the text of the first version element inside the first omcInfo element. Both public
 * readers turn any Throwable into a null result.
 */
package com.syneto.mmrservice

import java.io.File
import java.io.StringReader
import java.lang.reflect.InvocationTargetException
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.InputSource

class KDeviceInformation {
    companion object {
        @JvmStatic
        fun readSamsungCSC(): String? {
            // A null property value fails the cast to String, which is caught below like
            // reflection errors, so the caller gets null.
            return try {
                getProp("ro.csc.sales_code") as String
            } catch (e: Throwable) {
                null
            }
        }

        @JvmStatic
        fun readServiceProviderSoftwareVersion(): String? {
            return try {
                val pathAlternatives = arrayOf("","","")

                val carrierIdEtcPath = getProp("persist.sys.carrierid_etcpath")
                val etcPath = getProp("persist.sys.etcpath")
                val omcPath = getProp("persist.sys.omc_path")

                // A null property is rendered into the template as the text "null", so that
                // candidate is still built and only checked for existence later.
                pathAlternatives[0] = "$carrierIdEtcPath/conf/omc.info"
                pathAlternatives[1] = "$etcPath/conf/omc.info"
                pathAlternatives[2] = "$omcPath/omc.info"

                val path = determineFirstValidPath(pathAlternatives)
                println("omc info path: $path")

                // When no candidate exists, path is null and the non-null assertion throws, which
                // the catch below turns into a null result.
                val omcFile = File(path!!)

                val omcfiletext = omcFile.readText()
                val omcInputSource = InputSource(StringReader(omcfiletext))
                val omcinfoxmldom =
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(omcInputSource)
                // If the document has no omcInfo element, item(0) is null and the cast throws; a
                // missing version element fails in the same way and is also caught.
                val omcinfoxmlelement = omcinfoxmldom.getElementsByTagName("omcInfo")
                        .item(0) as Element
                omcinfoxmlelement.getElementsByTagName("version").item(0).textContent
            } catch (e: Throwable) {
                null
            }
        }

        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        /**
         * SystemProperties.get is static, so invoke ignores the receiver passed here; the result
         * is whatever that method returns for the key.
         */
        fun getProp(propName: String): Any? {
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getMethod("get", String::class.java)
            return m.invoke(c, propName)
        }

        /**
         * Checks the candidates in array order and returns the first that exists; a candidate that
         * throws is skipped, and null means none exist.
         */
        fun determineFirstValidPath(pathAlts: Array<String>): String? {
            pathAlts.forEach {
                try {
                    val f = File(it)
                    if (f.exists()) {
                        return it
                    }
                } catch (e: Throwable) {
                    // ignore
                }
            }
            return null
        }
    }
}
