/*
 * A material button that swaps its icon by enabled state. It reads one drawable for enabled and
 * another for disabled once from the styled attributes. The starting icon follows the enabled
 * attribute, which defaults to true. Every later setEnabled call picks the matching icon before
 * the normal enable handling.
 */
package re.touchwa.rdstv.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import re.touchwa.rdstv.R

class MenuButton @JvmOverloads constructor (
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : MaterialButton(context, attributeSet, defStyleAttr) {
    private var mIconEnabled: Drawable? = null
    private var mIconDisable: Drawable? = null

    init {
        val typedArray = context.theme.obtainStyledAttributes(attributeSet, R.styleable.MenuButton, 0, 0)
        try {
            mIconEnabled = typedArray.getDrawable(R.styleable.MenuButton_iconFocused)
            mIconDisable = typedArray.getDrawable(R.styleable.MenuButton_iconBlurred)

            // Only the icon follows this attribute; the view's own enabled flag is not changed
            // here.
            onEnabled(typedArray.getBoolean(R.styleable.MenuButton_enabled, true))
        } finally {
            // Recycling in finally releases the TypedArray even when reading a drawable throws.
            typedArray.recycle()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        onEnabled(enabled)
        super.setEnabled(enabled)
    }

    private fun onEnabled(enabled: Boolean) {
        icon = if (enabled) {
            mIconEnabled
        } else {
            mIconDisable
        }
    }
}
