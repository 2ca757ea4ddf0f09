/*
 * Full-screen, transparent dialog that reports a trimmed search query to the listener passed in
 * its constructor. display shows a new SearchDialog that shares the same listener under the
 * "search_dialog" tag, rather than showing this instance. Pressing the keyboard's search action
 * sends the trimmed text. Every dismissal, whether by the close button, an outside tap or back,
 * runs onDismiss, which sends an empty string, so the listener also receives "" after a query has
 * been sent.
 */
package re.touchwa.rdstv.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import re.touchwa.rdstv.R

/**
 * Display a dialog with a search field. The listener's default lets the fragment manager re-create
 * the dialog, e.g. after a rotation.
 */
class SearchDialog(private val searchListener: (query: String) -> Unit = {}) : DialogFragment() {

    val TAG = "search_dialog"

    /**
     * Display the dialog
     */
    fun display(fragmentManager: FragmentManager): SearchDialog {
        // A fresh instance is shown, so callers should keep the returned dialog, not the receiver,
        // as the one on screen.
        val dialog = SearchDialog(searchListener)
        dialog.show(fragmentManager, TAG)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // The layout is set in onStart, when the dialog's window exists. MATCH_PARENT in both
            // directions plus a transparent background lets the inflated layout fill the screen.
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.search_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextInputEditText>(R.id.search_video)
            .setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val query = requireView().findViewById<TextInputEditText>(R.id.search_video).text.toString()
                searchListener(query.trim())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        requireView().findViewById<ImageButton>(R.id.close_button).setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // For example, typing " cats " and pressing search sends "cats", and closing the dialog
        // afterwards sends "".
        searchListener("")
    }
}
