/*
 * Helpers shared by the lists tests. putList writes a list straight to the server, as another
 * device of the account would. texts, viewWithText and clickRow read and tap visible views.
 * touchCallback fetches the drag callback a RecyclerView's ItemTouchHelper runs. None of them
 * keeps state between calls; the only field is the JSON mapper.
 */
package com.cyrazo.android.home.lists

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.cyrazo.android.AppTest
import com.fasterxml.jackson.databind.ObjectMapper
import localserver.LocalServer

/** What the lists tests share: another device's writes to the server, and reading the screen. */
object ListsTestSupport {
    /**
     * One Jackson mapper builds every request body.
     */
    private val json = ObjectMapper()

    /** A shopping or to-do list with its items, stored on the server; returns the list id. */
    fun putList(server: LocalServer, accountId: String, type: String, listId: String, title: String, vararg items: String): String {
        // To-do lists keep their items under "children" and every other type under "items". Each
        // item's id is the list id plus its index, and every item starts not completed. For
        // example, list-a with Milk and Bread gives list-a-0 and list-a-1.
        val node = json.createObjectNode().put("title", title).put("listType", type)
        val array = node.putArray(if (type == "todo") "children" else "items")
        items.forEachIndexed { i, text -> array.addObject().put("itemId", "$listId-$i").put("text", text).put("completed", false) }
        AppTest.serverSend(server, "PUT", "api/ext/1004/$accountId/lists/$type/$listId", node.toString())
        return listId
    }

    /** The texts a view tree shows, depth first. */
    fun texts(view: View?): List<String> = when {
        // A hidden or gone view hides its whole subtree. Children are read in index order, depth
        // first.
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The visible view under [root] showing exactly [text]. */
    fun viewWithText(root: View, text: String): TextView? = when {
        root.visibility != View.VISIBLE -> null
        // Only an exact match of the whole text counts. The first match in child order wins, and a
        // hidden ancestor hides it.
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
        else -> null
    }

    /** Taps the row of a RecyclerView that shows [text], as a finger on the row does. */
    fun clickRow(root: View, text: String) {
        // Climbs from the matched text to the RecyclerView's direct child, which is the row's item
        // view. It throws if no view shows the text or if no RecyclerView is above it.
        var view: View = viewWithText(root, text)!!
        while (view.parent !is RecyclerView) {
            view = view.parent as View
        }
        view.performClick()
    }

    /** The drag callback the screen gave ItemTouchHelper, which runs it as a finger drags a row. */
    fun touchCallback(recycler: RecyclerView): ItemTouchHelper.Callback {
        for (i in 0 until recycler.itemDecorationCount) {
            val decoration = recycler.getItemDecorationAt(i)
            if (decoration is ItemTouchHelper) {
                // An attached ItemTouchHelper is one of the RecyclerView's item decorations. Its
                // callback is the private field mCallback, read by reflection. If no helper is
                // attached, the test fails with an AssertionError.
                val field = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
                return field.get(decoration) as ItemTouchHelper.Callback
            }
        }
        throw AssertionError("no ItemTouchHelper")
    }
}
