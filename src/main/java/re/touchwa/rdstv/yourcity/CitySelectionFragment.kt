/*
 * Adds save behaviour to the base city picker. A save_button click logs, then runs selectCity once
 * the fragment is started, which stores the city shown on the wheel and navigates back.
 */
package re.touchwa.rdstv.yourcity

import android.os.Bundle
import android.widget.ImageButton
import androidx.lifecycle.lifecycleScope
import re.touchwa.rdstv.R
import timber.log.Timber

class CitySelectionFragment : CitySelectionFragmentBase() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.findViewById<ImageButton>(R.id.save_button)?.setOnClickListener {
            Timber.e("save_button CLICKED")

            lifecycleScope.launchWhenStarted {
                selectCity()
            }
        }
    }
}
