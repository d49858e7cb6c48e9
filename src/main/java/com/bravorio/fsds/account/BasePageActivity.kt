package com.bravorio.fsds.account

import androidx.fragment.app.FragmentActivity

/**
 * Root of [BaseActivity]: a FragmentActivity (pages host fragments) that names itself for reports.
 * It is written in Kotlin because Kotlin pages override [pageTitle] and [pageName] as properties,
 * which Kotlin allows only for properties declared in Kotlin; Java pages override getPageTitle()
 * and getPageName().
 */
abstract class BasePageActivity : FragmentActivity() {

    /** Name of the page in reports ("da_activity"); the class name unless the page names itself. */
    open val pageTitle: String
        get() = javaClass.simpleName

    /** Name of the page for page reports; the page title unless the page gives another. */
    open val pageName: String
        get() = pageTitle
}
