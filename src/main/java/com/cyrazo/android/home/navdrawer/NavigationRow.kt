/*
 * Navigation drawer row that inflates one of two layouts, fills its icons and text from XML
 * attributes, and tints them according to whether it is active. The init block reads the styled
 * attributes, and setupNavBar inflates the layout and looks up the views; every later method
 * dereferences those view fields, so that step comes first. updateCurrentColor picks the passive
 * or active colour and reapplies the lock tint. setText adds the gold marker or a "locked"
 * accessibility description.
 */
package com.cyrazo.android.home.navdrawer

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.cyrazo.android.R
import com.cyrazo.android.util.AccessibilityUtils

class NavigationRow(context: Context, attrs: AttributeSet?) : TableRow(context, attrs) {

    private var mImageView: ImageView? = null
    private var mRightImageView: ImageView? = null
    private var mTextView: TextView? = null

    private var mColor: Int = 0
    private var mActiveColor: Int = 0

    private var mIsActive: Boolean = false
    private var mIsGold: Boolean = false
    private var mIsGoldSuperscript: Boolean = false
    private var mIsLocked: Boolean = false

    init {
        // The TypedArray is recycled straight after setupNavBar, so all attribute reads must
        // happen inside that call.
        val a = context.obtainStyledAttributes(attrs, R.styleable.NavigationRow)

        setupNavBar(a, context)

        a.recycle()
    }

    // Styleable indices: 0 active color, 1 gold, 2 gold superscript, 3 small layout,
    // 4 icon, 5 right icon, 6 color, 7 text
    private fun setupNavBar(a: TypedArray, context: Context) {

        // Index 6 is the passive colour, with a resource default when the attribute is absent.
        mColor = a.getColor(
            6, ContextCompat.getColor(
                context,
                R.color.nav_text_passive
            )
        )
        mActiveColor = a.getColor(
            0,
            ContextCompat.getColor(context, R.color.nav_text_active)
        )
        mIsGold = a.getBoolean(1, false)
        // Superscript defaults to true, so a gold row's marker is raised and shrunk unless the
        // attribute turns it off.
        mIsGoldSuperscript = a.getBoolean(2, true)

        val isSmall = a.getBoolean(3, false)
        // The inflater comes from the context cast to Activity, so this view can only be built
        // with an Activity context.
        if (isSmall) {
            (context as Activity).layoutInflater.inflate(R.layout.navigation_row_small, this, true)
        } else {
            (context as Activity).layoutInflater.inflate(R.layout.navigation_row, this, true)
        }

        // These lookups only resolve after the inflate above has attached the layout to this row.
        mImageView = findViewById(R.id.nav_icon)
        mRightImageView = findViewById(R.id.nav_right_icon)
        mTextView = findViewById(R.id.nav_text_view)

        // Icons keep the layout's own visibility unless an icon attribute (4 or 5) is supplied.
        if (a.hasValue(4)) {
            mImageView?.apply {
                setImageDrawable(a.getDrawable(4))
                visibility = View.VISIBLE
            }
        }

        if (a.hasValue(5)) {
            mRightImageView?.apply {
                setImageDrawable(a.getDrawable(5))
                visibility = View.VISIBLE
            }
        }

        // This applies the initial tint before the text is set.
        updateCurrentColor()
        setText(a.getString(7))
    }

    fun setText(text: String?) {

        if (mIsGold) {
            // For example, with text "Home" the result is "Home" plus a space and the gold string.
            val textWithImage =
                String.format("%s %s", text, context.getString(R.string.image_gold))
            val ss = SpannableString(textWithImage)
            if (mIsGoldSuperscript) {
                val iss = SuperscriptSpan()
                // The spans start at the original text length, so they cover the space and the
                // gold marker but not the label.
                ss.setSpan(iss, text!!.length, textWithImage.length, Spanned.SPAN_COMPOSING)
                ss.setSpan(RelativeSizeSpan(0.75f), text.length, textWithImage.length, Spanned.SPAN_COMPOSING)
            }


            mTextView!!.text = ss

            // Screen readers get the plain combined string without the span styling.
            mTextView!!.accessibilityDelegate = AccessibilityUtils(textWithImage, null)
        } else if (mIsLocked) {
            mTextView!!.text = text
            // With text "Home", the spoken description becomes "Home locked."
            val textWithImage = String.format("%s locked.", text)
            mTextView!!.accessibilityDelegate = AccessibilityUtils(textWithImage, null)

            setLockDrawable()
        } else {
            mTextView!!.text = text
            mTextView!!.accessibilityDelegate = AccessibilityUtils(text, null)
        }
    }

    private fun setLockDrawable() {
        if (mIsLocked) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.inline_lock)
            var color = mColor
            if (mIsActive) {
                color = mActiveColor
            }
            // SRC_ATOP tints the lock icon with the same colour as the text.
            drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color,
                BlendModeCompat.SRC_ATOP)

            mTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
    }

    /**
     * This only stores the value; it shows on the next setActive call.
     */
    fun setColor(color: Int) {
        mColor = color
    }

    /**
     * This only takes effect on the next setText call.
     */
    fun setGold(isGold: Boolean) {
        mIsGold = isGold
    }

    fun setActiveColor(color: Int) {
        mActiveColor = color
    }

    private fun updateCurrentColor() {
        var color = mColor
        if (mIsActive) {
            color = mActiveColor
        }
        mImageView!!.setColorFilter(color)
        mRightImageView!!.setColorFilter(color)
        mTextView!!.setTextColor(color)

        setLockDrawable()
    }

    fun setActive(isActive: Boolean) {
        mIsActive = isActive
        updateCurrentColor()
    }
}
