/*
 * Shows the options screen: sound toggles backed by a private SharedPreferences file, a
 * data-policy toggle stored through MyApplication, and links for rating, sharing, help, other
 * apps, logos, privacy and data policy. Each outward action is gated. A ParentalControlFragment is
 * placed in parental_frame on the child back stack while the activity's back_button is hidden, and
 * only its success listener launches the share intent, custom tab or email chooser and shows the
 * back button again. Toggle handlers read the stored state, flip it, write it and then update the
 * switch's selected state.
 */
package br.com.belvizo.discover.oxford.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import br.com.belvizo.discover.R
import br.com.belvizo.discover.oxford.MyApplication
import br.com.belvizo.discover.oxford.helpers.AudioHelper

class OptionsFragment : Fragment() {

    /**
     * Opened for rating, and inserted as the format argument of share_text when sharing.
     */
    val STORE_URL = "https://play.google.com/store/apps/details?id=com.example.discover"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.fragment_options, null, false)

        // The music and effects flags both default to true when absent, here and in their click
        // handlers.
        val sharedPref = activity!!.getSharedPreferences("br.com.belvizo.discover.audios", Context.MODE_PRIVATE)
        val musicSwitch = result.findViewById<ImageView>(R.id.op_music_switch)
        musicSwitch.isSelected = sharedPref.getBoolean("playMusic", true)
        var frame = result.findViewById<FrameLayout>(R.id.op_music)
        frame.setOnClickListener {
            AudioHelper.getInstance(context).playAudio(R.raw.btn_forward)
            // Reads the stored flag rather than the switch. With nothing stored yet, the first tap
            // reads true, writes false and stops background audio; the next tap writes true and
            // restarts it.
            val newState = !sharedPref.getBoolean("playMusic", true)
            sharedPref.edit().putBoolean("playMusic", newState).apply()
            musicSwitch.isSelected = newState

            if (newState){
                AudioHelper.getInstance(activity).playAudioBg()
            }else {
                AudioHelper.getInstance(activity).stopAudioBg()
            }
        }

        val fxSwitch = result.findViewById<ImageView>(R.id.op_sound_switch)
        fxSwitch.isSelected = sharedPref.getBoolean("playFx", true)
        frame = result.findViewById(R.id.op_sound)
        frame.setOnClickListener {
            AudioHelper.getInstance(context).playAudio(R.raw.btn_forward)
            // Only stores the effects flag and updates the switch; nothing else in this fragment
            // reads it.
            val newState = !sharedPref.getBoolean("playFx", true)
            sharedPref.edit().putBoolean("playFx", newState).apply()

            fxSwitch.isSelected = newState
        }

        val dataPolicySwitch = result.findViewById<ImageView>(R.id.op_data_switch)
        dataPolicySwitch.isSelected = MyApplication.getIfAgreedWithDataPolicy()
        frame = result.findViewById(R.id.op_data)
        frame.setOnClickListener {
            // The new state comes from the switch, and the switch is then set from the value read
            // back from MyApplication rather than from newState.
            val newState = !dataPolicySwitch.isSelected
            MyApplication.setIfAgreedWithDataPolicy(newState)

            dataPolicySwitch.isSelected = MyApplication.getIfAgreedWithDataPolicy()
        }

        result.findViewById<TextView>(R.id.op_rate).setOnClickListener {
            AudioHelper.getInstance(context).playAudio(R.raw.btn_forward)
            externalClick(STORE_URL)
        }

        result.findViewById<TextView>(R.id.op_share).setOnClickListener {
            AudioHelper.getInstance(context).playAudio(R.raw.btn_forward)

            val pcFragment = ParentalControlFragment()
            // Runs only after the parental check succeeds; it sends plain text through ACTION_SEND
            // and then shows the back button again.
            pcFragment.setSuccessListener {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, STORE_URL))
                sharingIntent.type = "text/plain"
                startActivity(sharingIntent)
                activity!!.findViewById<View>(R.id.back_button).visibility = View.VISIBLE
            }

            activity!!.findViewById<View>(R.id.back_button).visibility = View.GONE

            // This is the same gate as externalClick. The parental fragment replaces whatever is
            // in parental_frame and is added to the child back stack under "parental" with fade
            // animations. commitAllowingStateLoss lets the commit go through even after state has
            // been saved.
            childFragmentManager.beginTransaction()
                    .addToBackStack("parental")
                    .setCustomAnimations(R.anim.fade_up, R.anim.fade_close, R.anim.fade_up, R.anim.fade_close)
                    .replace(view!!.findViewById<FrameLayout>(R.id.parental_frame).id, pcFragment, "parental")
                    .commitAllowingStateLoss()
        }

        result.findViewById<TextView>(R.id.op_help).setOnClickListener {
            AudioHelper.getInstance(context).playAudio(R.raw.btn_forward)

            @Suppress("DEPRECATION")
            val currentLocale = context?.resources?.configuration?.locale

            // The ISO 3166 alpha-3 code decides the channel: a locale such as es_ES gives "ESP"
            // and opens an email, while es_MX gives "MEX" and opens the web form; a null context
            // or locale also falls to the web form.
            if (currentLocale?.isO3Country == "ESP") {
                sendEmail("support@publisher.example")
            } else {
                externalClick("https://support.studio.example/hc/en-us/requests/new")
            }
        }

        result.findViewById<TextView>(R.id.op_more_apps).setOnClickListener {
            AudioHelper.getInstance(context).playAudio(R.raw.btn_forward)
            externalClick("http://www.studio.example/cross/big-questions/android/")
        }

        result.findViewById<ImageView>(R.id.op_logo_oxford).setOnClickListener{
            AudioHelper.getInstance(context).playAudio(R.raw.btn_forward)
            externalClick("http://www.publisher.example/?cc=gb")
        }

        result.findViewById<ImageView>(R.id.op_logo_belvizo).setOnClickListener{
            AudioHelper.getInstance(context).playAudio(R.raw.btn_forward)
            externalClick("http://www.studio.example")
        }

        // The privacy and data-policy links skip the click sound that the other buttons play, but
        // they still pass through the parental gate.
        result.findViewById<View>(R.id.privacy).setOnClickListener {
            externalClick("http://www.studio.example/privacy/")
        }

        result.findViewById<View>(R.id.data).setOnClickListener {
            externalClick("http://www.studio.example/big-questions/en/data-policy/")
        }

        return result
    }

    override fun onResume() {
        super.onResume()

        // Re-syncs the data-policy switch with the stored value on every resume; the safe calls
        // make this do nothing while no view exists.
        view?.findViewById<ImageView>(R.id.op_data_switch)?.apply {
            isSelected = MyApplication.getIfAgreedWithDataPolicy()
        }
    }

    /**
     * Shows the parental gate and, on success, opens url in a custom tab with the seablue toolbar
     * and a hiding URL bar, then restores the back button.
     */
    private fun externalClick(url: String) {
        val pcFragment = ParentalControlFragment()
        pcFragment.setSuccessListener {
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(resources.getColor(R.color.seablue))
            builder.enableUrlBarHiding()
            builder.build().launchUrl(activity, Uri.parse(url))
            activity!!.findViewById<View>(R.id.back_button).visibility = View.VISIBLE
        }

        activity!!.findViewById<View>(R.id.back_button).visibility = View.GONE

        childFragmentManager.beginTransaction()
                .addToBackStack("parental")
                .setCustomAnimations(R.anim.fade_up, R.anim.fade_close, R.anim.fade_up, R.anim.fade_close)
                .replace(view!!.findViewById<FrameLayout>(R.id.parental_frame).id, pcFragment, "parental")
                .commitAllowingStateLoss()
    }

    private fun sendEmail(email: String) {
        val pcFragment = ParentalControlFragment()
        // Unlike the other gated actions, this one restores the back button before the intent is
        // sent. If starting the chooser throws ActivityNotFoundException, a short toast is shown
        // instead.
        pcFragment.setSuccessListener {
            activity!!.findViewById<View>(R.id.back_button).visibility = View.VISIBLE

            /* Create the Intent */
            val emailIntent = Intent(Intent.ACTION_SEND)
            /* Fill it with Data */
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support request for Discover app")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")

            /* Send it off to the Activity-Chooser */
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(MyApplication.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show()
            }
        }

        activity!!.findViewById<View>(R.id.back_button).visibility = View.GONE

        childFragmentManager.beginTransaction()
                .addToBackStack("parental")
                .setCustomAnimations(R.anim.fade_up, R.anim.fade_close, R.anim.fade_up, R.anim.fade_close)
                .replace(view!!.findViewById<FrameLayout>(R.id.parental_frame).id, pcFragment, "parental")
                .commitAllowingStateLoss()
    }

}
