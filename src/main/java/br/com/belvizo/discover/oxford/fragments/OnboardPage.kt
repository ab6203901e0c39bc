package br.com.belvizo.discover.oxford.fragments

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import br.com.belvizo.discover.R
import br.com.belvizo.discover.oxford.MyApplication
import br.com.belvizo.discover.oxford.activities.MainActivity
import br.com.belvizo.discover.oxford.helpers.AudioHelper
import br.com.belvizo.discover.oxford.helpers.CustomLinkMovementMethod
import br.com.belvizo.discover.oxford.helpers.PlayerManager
import br.com.belvizo.discover.oxford.views.NonSwipeableViewPager

import com.google.firebase.auth.FirebaseAuth

/**
 * This fragment represents a single onboard page. It receives as argument the page index
 * to determine what its layout will be.
 * @see R.layout.page_onboard_1
 * @see R.layout.page_onboard_2
 * @see R.layout.page_onboard_3
 * @see R.layout.page_onboard_4
 */
class OnboardPage : Fragment() {
    /**
     * Opened only after the parental control gate succeeds, in a Custom Tab; locales whose
     * three-letter country code is "ESP" open an e-mail to support instead.
     */
    var helpLink = "https://help.example/hc/en-us/requests/new"
    /**
     * Written to the stored data policy flag on every closeOnboard call, so each path that closes
     * the onboard must set it first; the checkbox on page 5 and the two buttons on page 6 change
     * it, and the closes from page 2, login and back from page 3 keep the stored choice.
     */
    var agreedWithTerms = false

    /**
     * When true, the back button on page 3 closes the onboard instead of going back to page 2.
     */
    var comingFromHome = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                          savedInstanceState: Bundle?): View? {
        /* Getting arguments */
        val position = arguments!!.getInt("position")
        // Both keys must match the ones written in newInstance; a missing boolean reads as false.
        comingFromHome = arguments!!.getBoolean("isComingFromHome")


        /* Loading the available pages */
        val layout = PAGES[position]

        /* The layout is loaded based on the page index */
        val curView = inflater.inflate(layout, null, false)
        // The pager lives in the parent's view, so this page must be hosted inside an
        // OnboardFragment whose view already exists, or the cast and the !! will throw.
        val onViewPager = (parentFragment as OnboardFragment).view!!.findViewById<NonSwipeableViewPager>(
                R.id.onViewPager)

        // Page indices are fixed: 2 is the choice page, 3 is login, 4 is sign up and 5 is the
        // terms page. The jumps below depend on this order.
        when(position) {
            0 -> {
                /* On Boarding Page 1 */
                curView.findViewById<TextView>(R.id.on_bt).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
                    /* Putting the login in place */
                    // A user who is already signed in skips the login pages and leaves the onboard
                    // right away, keeping the stored data policy choice.
                    if (FirebaseAuth.getInstance().currentUser == null) {
                        onViewPager.setCurrentItem(
                                onViewPager.currentItem + 1)
                    } else {
                        agreedWithTerms = MyApplication.getIfAgreedWithDataPolicy()
                        closeOnboard()
                    }

                }
            }
            1 -> {
                /* On Boarding Page 2 */
                curView.findViewById<TextView>(R.id.on_bt2).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)

                    if( MyApplication.getIfAgreedWithDataPolicy()) {
                        agreedWithTerms = true
                        closeOnboard()
                    } else {
                        // Jumps straight to the terms page (index 5) without animation, skipping
                        // the login and sign-up pages.
                        onViewPager.setCurrentItem(5, false)

                    }

                }

                curView.findViewById<TextView>(R.id.on_login2).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
                    onViewPager.setCurrentItem(
                            onViewPager.currentItem + 1)
                }
            }
            2 -> {
                /* On Boarding Page 3 (create an account or login) */
                curView.findViewById<TextView>(R.id.on_login_bt).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
                    onViewPager.setCurrentItem(
                            onViewPager.currentItem + 1, false)
                }

                // Goes two pages ahead to the sign-up page (index 4), skipping the login page.
                curView.findViewById<TextView>(R.id.on_sign_in_bt).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
                    onViewPager.setCurrentItem(
                            onViewPager.currentItem + 2, false)
                }

                curView.findViewById<ImageButton>(R.id.on_back_button_3).setOnClickListener {
                    // When opened from home there is no earlier page to go back to, so the onboard
                    // is closed and no back sound is played.
                    if(comingFromHome){
                        agreedWithTerms = MyApplication.getIfAgreedWithDataPolicy()
                        closeOnboard()
                    }
                    else {
                        AudioHelper.getInstance(activity).playAudio(R.raw.btn_back)
                        onViewPager.setCurrentItem(
                                onViewPager.currentItem - 1, false)
                    }

                }

                // Null when there is no context; a null code fails the check below and falls back
                // to the help link.
                var countryIso3 = context?.resources?.configuration?.locale?.isO3Country

                if (countryIso3 == "ESP") {
                    curView.findViewById<android.widget.TextView>(R.id.on_bt_help).setOnClickListener(onClickExternalEmailLinkListener("support@publisher.example"))
                } else {
                    curView.findViewById<android.widget.TextView>(R.id.on_bt_help).setOnClickListener(onClickExternalLinkListener(helpLink))

                }
            }
            3 -> {
                /* On Boarding Page 4 (Login Page */
                curView.findViewById<TextView>(R.id.on_login_btn).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
                    login()
                }

                curView.findViewById<TextView>(R.id.on_bt_help_2).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
                    forgotPassword()
                }

                curView.findViewById<ImageButton>(R.id.on_back_button_1).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_back)
                    onViewPager.setCurrentItem(
                            onViewPager.currentItem - 1, false)
                }

            }
            4 -> {
                /* On Boarding Page 5 (Sign in page) */
                /* Setting up the Privacy Policy, Data Policy and ToS links */
                curView.findViewById<ImageView>(R.id.checkboxAgreed).setOnClickListener {
                    // The checkbox is an ImageView, so the selected state acts as the checked
                    // state and is copied into agreedWithTerms.
                    it.isSelected = !it.isSelected
                    agreedWithTerms = it.isSelected
                }

                /* Creating a Link Movement Method that shows the parental control for the links */
                val linkMovementMethod =
                        CustomLinkMovementMethod.getInstance().apply {
                            /* The viewToOpenParentalControlFrameId is the parental control frame, and the parental control fragment
                             * is to be opened on top of it */
                            setViewToOpenParentalControl(this@OnboardPage,
                                    R.id.parental_frame2)
                        }
                /* Setting the links for the policies and ToS with
                 * the custom link movement method */
                curView.findViewById<TextView>(R.id.termslinks).apply {
                    movementMethod = linkMovementMethod
                }


                curView.findViewById<TextView>(R.id.on_sign_in_btn).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
                    signUp()
                }

                var countryIso3 = context?.resources?.configuration?.locale?.isO3Country


                if (countryIso3 == "ESP") {
                    curView.findViewById<android.widget.TextView>(R.id.on_bt_help_3).setOnClickListener(onClickExternalEmailLinkListener("support@publisher.example"))
                } else {
                    curView.findViewById<android.widget.TextView>(R.id.on_bt_help_3).setOnClickListener(onClickExternalLinkListener(helpLink))
                }
                curView.findViewById<ImageButton>(R.id.on_back_button_2).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_back)
                    // Two pages back, because sign up was reached from page 3 with a jump of two.
                    onViewPager.setCurrentItem(
                            onViewPager.currentItem - 2, false)
                }

            }
            5 -> {
                // The link method opens the parental control in parental_frame2 before a policy
                // link is followed.
                val linkMovementMethod =
                        CustomLinkMovementMethod.getInstance().apply {
                            /* The viewToOpenParentalControlFrameId is the parental control frame, and the parental control fragment
                             * is to be opened on top of it */
                            setViewToOpenParentalControl(this@OnboardPage,
                                    R.id.parental_frame2)
                        }
                curView.findViewById<TextView>(R.id.termslinks2).apply {
                    movementMethod = linkMovementMethod
                }

                curView.findViewById<TextView>(R.id.on_bt_agree).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
                    /* In onboard page 6, the user clicked the "I agree" button to the
                    terms so the policies are agreed to and the onboard is closed */
                    agreedWithTerms = true
                    // agreedWithTerms is set on the line above, because closeOnboard stores
                    // whatever value it holds.
                    closeOnboard()
                }

                curView.findViewById<TextView>(R.id.on_bt_dont_agree).setOnClickListener {
                    AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
                    /* In onboard page 6, the user clicked the "I don't agree" button
                    so the onboard is closed without agreeing to the terms */
                    agreedWithTerms = false
                    // The onboard is still closed here, and the stored data policy flag becomes
                    // false.
                    closeOnboard()
                }
            }
        }

        /* Immediately returning the layout generated from the LayoutInflater */
        return curView
    }

    /* Sends an reset password instructions to the e-mail of the user */
    private fun forgotPassword(){
        // A password reset is only sent after the parental control gate succeeds.
        val fragment = ParentalControlFragment()
        fragment.setSuccessListener {
            val login =
                    view!!.findViewById<EditText>(R.id.loginUser)
            // The e-mail is read when the gate succeeds, not when the button is tapped, so text
            // typed in between is used.
            val email = login.text.toString()

            if (email.isEmpty()){
                Snackbar.make(view!!, "You must enter your e-mail", Snackbar.LENGTH_LONG).show()
                return@setSuccessListener
            }
            val auth = FirebaseAuth.getInstance()
            auth.sendPasswordResetEmail(email)
                .addOnSuccessListener {
                    view!!.snack("An email was sent to $email with instructions to redefine your password")
                }
                .addOnFailureListener {
                    view!!.snack(it.message.toString())
                }
        }
        // Added to the back stack under "parental" so the back button dismisses the gate.
        // commitAllowingStateLoss lets this commit even after the state has been saved.
        childFragmentManager
                .beginTransaction()
                .replace(br.com.belvizo.oxford.discover.R.id.parental_frame, fragment, "parental")
                .addToBackStack("parental")
                .commitAllowingStateLoss()
    }

    /* Generic snackbar shower */
    fun View.snack(message: String, length: Int = Snackbar.LENGTH_LONG){
        // This is a member extension, so it can only be called from inside this fragment.
        Snackbar.make(this, message, length)
                .show()
    }

    /* An on click listener to open a simple url in the user's chosen browser app */
    private fun onClickExternalLinkListener(url: String): View.OnClickListener {
        return View.OnClickListener {
        /* First showing the parental control fragment to open the external page */
            val fragment = ParentalControlFragment()
        /* When the parental control fragment is successfully completed, the listener opens the page */
            fragment.setSuccessListener {
                val builder = CustomTabsIntent.Builder()
                // The page opens in a Custom Tab with a black toolbar, not in a full browser app.
                builder.setToolbarColor(resources.getColor(R.color.black))
                builder.enableUrlBarHiding() /* This lets the URL bar hide as the page is scrolled */
                builder.build().launchUrl(activity, Uri.parse(url))
            }
            childFragmentManager
                    .beginTransaction()
                    .addToBackStack("parental")
                    .setCustomAnimations(R.anim.fade_up, R.anim.fade_close, R.anim.fade_up, R.anim.fade_close)
                    .replace(br.com.belvizo.oxford.discover.R.id.parental_frame, fragment, "parental")
                    .commitAllowingStateLoss()
        }
    }

    /* An on click listener to write an e-mail to the given address in the user's chosen mail app */
    private fun onClickExternalEmailLinkListener(email: String): View.OnClickListener {
        return View.OnClickListener {
            /* First showing the parental control fragment to open the mail app */
            val fragment = ParentalControlFragment()
            /* When the parental control fragment is successfully completed, the listener opens the mail app */
            fragment.setSuccessListener {
                val emailIntent = Intent(Intent.ACTION_SEND)
                // The message/rfc822 type limits the chooser to apps that handle e-mail.
                emailIntent.type = "message/rfc822"
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support request for Discover app")
                // The body is left empty so the user writes the request.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                try {
                    // Without a matching app, startActivity throws ActivityNotFoundException. The
                    // catch shows a toast instead of crashing.
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."))
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(MyApplication.getContext(),
                            "There are no email clients installed.", Toast.LENGTH_SHORT).show()
                }
            }
            childFragmentManager
                    .beginTransaction()
                    .addToBackStack("parental")
                    .setCustomAnimations(R.anim.fade_up, R.anim.fade_close, R.anim.fade_up, R.anim.fade_close)
                    .replace(br.com.belvizo.oxford.discover.R.id.parental_frame, fragment, "parental")
                    .commitAllowingStateLoss()
        }
    }

    /* Logging in to Firebase */
    private fun login() {
        /* Getting and verifying e-mail and password */
        val login: EditText =
                view!!.findViewById(R.id.loginUser)
        val username: String = login.text.toString()
        // Both fields are checked before the overlay is shown, so a rejected form never leaves the
        // loading curtain up.
        if (username.isEmpty()) {
            Snackbar.make(view!!,
                    "You must enter your e-mail", Snackbar.LENGTH_LONG).show()
            return
        }
        val password: String = view!!.findViewById<EditText>(R.id.loginPassword).text.toString()
        if (password.isEmpty()) {
            Snackbar.make(view!!,
                    "You must enter your password", Snackbar.LENGTH_LONG).show()
            return
        }

        /* Showing the loading curtain */

        activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.visibility =
                View.VISIBLE

        // The overlay is made visible before its alpha is animated to 1, since an animation on a
        // GONE view would not be seen.
        activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.animate()?.alpha(1f)

        /* Attempting to login with Firebase */

        FirebaseAuth.getInstance().signInWithEmailAndPassword(username, password)
                .addOnSuccessListener {
                    /* Login was successful */
                    /* Hiding the loading overlay */

                    activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.visibility =
                            View.GONE

                    activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.animate()?.alpha(0f)
                    // The user managers are set up, and the activity restored, before the onboard
                    // goes on, so the next screen sees the signed-in user.
                    MyApplication.initUserManagers()
                    (activity as MainActivity).restore()

                    // A returning user who agreed before skips the terms page; otherwise the pager
                    // moves on to index 5.
                    if( MyApplication.getIfAgreedWithDataPolicy() ) {
                        /* The user already agreed to the data policy, so the onboard is just closed */
                        agreedWithTerms = true
                        closeOnboard()
                    } else {
                        /* Sets onboard page to the terms now */
                        val onViewPager = (parentFragment as OnboardFragment).view!!.findViewById<NonSwipeableViewPager>(
                                R.id.onViewPager)
                        onViewPager.setCurrentItem(5, true)
                    }


                }
                .addOnFailureListener {
                    /* Login failed */
                    /* Hiding the loading overlay */
                    activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.visibility =
                            View.GONE

                    activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.animate()?.alpha(0f)

                    // The Firebase error message is shown as it is; toString turns a null message
                    // into the text "null".
                    Snackbar.make(view!!, it.message.toString(), Snackbar.LENGTH_LONG).show()

                }
    }

    /* Signing up to Firebase */
    private fun signUp() {
        /* Getting and verifying e-mail, password and gamer name */
        /* Getting and verifying gamerName */
        val gamerNameField: EditText =
                view!!.findViewById(R.id.signUpGamerName)
        val gamerName: String = gamerNameField.text.toString()
        if (gamerName.isEmpty()) {
            Snackbar.make(view!!,
                    "Please enter a gamer name", Snackbar.LENGTH_LONG).show()
            return
        }

        // The gamer name needs at least 5 characters, for example "abcd" is rejected and "abcde"
        // is accepted.
        if (gamerName.length < 5) {
            Snackbar.make(view!!,
                    "You must choose a nickname with at least 5 characters.", Snackbar.LENGTH_LONG).show()
            return
        }

        /* Getting and verifying e-mail */
        val email: String = view!!.findViewById<EditText>(R.id.signUpEmail).text.toString()
        if (email.isEmpty()) {
            Snackbar.make(view!!,
                    "Please enter a email", Snackbar.LENGTH_LONG).show()
            return
        }
        /* Getting and verifying password */
        val password: String = view!!.findViewById<EditText>(R.id.signUpPassword).text.toString()
        if (password.isEmpty()) {
            Snackbar.make(view!!,
                    "Please enter a password", Snackbar.LENGTH_LONG).show()
            return
        }
        /* Checks if policies were agreed */
        if (!agreedWithTerms) {
            Snackbar.make(view!!,
                    "You must read and agree to the Privacy Policy and Data Policy before creating an account.",
                    Snackbar.LENGTH_LONG).show()
            return
        }
        /* Showing the loading curtain */
        activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.visibility =
                View.VISIBLE

        activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.animate()?.alpha(1f)

        /* Attempting to register in Firebase */
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnFailureListener {
            /* Sign up failed */
            /* Hiding the loading overlay */
            activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.visibility =
                    View.GONE

            activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.animate()?.alpha(0f)
            Snackbar.make(view!!, it.message.toString(), Snackbar.LENGTH_LONG).show()
        }.addOnSuccessListener {
            // The new player record is set up with the gamer name, and the user managers set up as
            // after login, before the overlay is hidden and before navigating.
            PlayerManager.getInstance(activity).setupNewRegisterWithGamerName(gamerName)
            MyApplication.initUserManagers()
            /* Sign up was successful */

            /* Hiding the loading overlay */
            activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.visibility =
                View.GONE

            activity?.findViewById<FrameLayout>(R.id.onboardLoading)?.animate()?.alpha(0f)

            // Same branching as after login: close if the data policy was already agreed,
            // otherwise show the terms page.
            if( MyApplication.getIfAgreedWithDataPolicy() ) {
                /* The user already agreed to the data policy, so the onboard is just closed */
                closeOnboard()
            } else {
                /* Sets onboard page to the terms now */
                val onViewPager = (parentFragment as OnboardFragment).view!!.findViewById<NonSwipeableViewPager>(
                        R.id.onViewPager)
                onViewPager?.setCurrentItem(5, true)
            }

            // Unlike login, the activity is restored here only after the navigation above has
            // started.
            (activity as MainActivity).restore()
        }
    }

    /* Closes the onboard and shows the main menu */
    private fun closeOnboard() {
        // The data policy flag and the "OnboardShowed" preference are saved before any UI work, so
        // they are kept even if the animation below never finishes.
        MyApplication.setIfAgreedWithDataPolicy(agreedWithTerms)

        /* Setting the on boarded value as true */
        activity!!.getSharedPreferences(activity!!.packageName, Context.MODE_PRIVATE).edit()
                .putBoolean("OnboardShowed", true).apply()

        /* Sending the user to the home page */
        (activity as MainActivity).supportFragmentManager
                .beginTransaction()
                .replace(R.id.frag_container, HomeStartFragment(), "home")
                .commitAllowingStateLoss()

        /* Fetching the curtains */
        val leftCurtain =
                (parentFragment as OnboardFragment).view!!.findViewById<ImageView>(R.id.on_left_curtain)
        // All three curtain views come from the parent's view, which must still exist here.
        val rightCurtain =
                (parentFragment as OnboardFragment).view!!.findViewById<ImageView>(R.id.on_right_curtain)
        // The container is made opaque before the background and pager are hidden, so the curtain
        // covers the switch to the home fragment.
        val curtainContainer =
                (parentFragment as OnboardFragment).view!!.findViewById<LinearLayout>(R.id.on_curtain_container)

        /* Showing the curtain container (to be hidden as the curtain is opened) */
        curtainContainer.alpha = 1f

        /* Hiding the BG, spotlights and onboard view pager so the user sees the
        * other fragment */
        (parentFragment as OnboardFragment).view!!.findViewById<ImageView>(R.id.onBg).visibility =
                View.GONE
        (parentFragment as OnboardFragment).view!!.findViewById<ImageView>(R.id.onSpotlights)
                .animate().alpha(0f)
        (parentFragment as OnboardFragment).view!!.findViewById<NonSwipeableViewPager>(R.id.onViewPager)
                .animate().alpha(0f)

        /* Waiting a moment before opening the curtains */
        curtainContainer.postDelayed({
            /* Animating the leftCurtain out */
            leftCurtain.animate()
                    .xBy(-leftCurtain.width.toFloat())
                    .setDuration(800)
                    .setListener(null)
                    .setInterpolator(AccelerateDecelerateInterpolator())
            /* Animating the right out */
            rightCurtain.animate()
                    .xBy(rightCurtain.width.toFloat())
                    .setDuration(800)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setListener(object : Animator.AnimatorListener {
                        // Only the right curtain's end triggers cleanup; both curtains run for the
                        // same 800 ms, so the left one is also done by then.
                        override fun onAnimationEnd(animation: Animator) {
                            /* Hiding the curtain container from the screen */
                            curtainContainer.alpha = 0f
                            /* Removing the onboard fragment so it is not shown again */
                            try {
                                // The parent OnboardFragment is removed from the activity, which
                                // also removes this page. The catch keeps a failure during this
                                // late commit from crashing the app.
                                parentFragment?.let {
                                    (activity as MainActivity).supportFragmentManager
                                            .beginTransaction()
                                            .remove(it)
                                            .commitAllowingStateLoss()
                                }
                            } catch (e: Exception) {
                                // The error is only printed; the onboard fragment may then stay
                                // attached.
                                e.printStackTrace()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}

                        override fun onAnimationStart(animation: Animator) {}

                    })

        }, 300)

    }

    companion object {
        /* List with the pages to be shown in the onboard */
        val PAGES = listOf(R.layout.page_onboard_1,
                R.layout.page_onboard_2, R.layout.page_onboard_3,
                R.layout.page_onboard_4, R.layout.page_onboard_5,
                R.layout.page_onboard_6)

        /**
         * Creates an OnboardPage fragment to render the specified
         * onboard page
         */
        fun newInstance(position: Int, isComingFromHome : Boolean) : OnboardPage {
            // Use this instead of the constructor, so the position and the home flag are saved in
            // the arguments and kept when the fragment is recreated.
            val fragment = OnboardPage()
            /* Creating arguments to be sent to the fragment on inflation */
            val arguments = Bundle()
            arguments.putInt("position", position)
            arguments.putBoolean("isComingFromHome", isComingFromHome)
            fragment.arguments = arguments

            return fragment
        }
    }
}
