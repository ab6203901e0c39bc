/*
 * Runs the home start screen, where each button leads to another screen or to game setup. Options,
 * info and shop play a sound and close MainActivity's curtain. After 1000 ms they swap a new
 * fragment into frag_container, then after a further 100 ms they show the activity's back button
 * and reopen the curtain. Single player and multiplayer stay on this screen: they swap the start
 * buttons for a level menu and rebind the three level buttons to that mode's handler. A chosen
 * level, read from the button's tag, travels in a Bundle to a SpinFragment, committed once the
 * logo wheel finishes animating toward the bottom. The multiplayer player count lives only as text
 * in ga_player_counter, and the more/less handlers switch each other on and off as it reaches 10
 * or 2.
 */
package br.com.belvizo.discover.oxford.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.belvizo.discover.R
import br.com.belvizo.discover.oxford.activities.MainActivity
import br.com.belvizo.discover.oxford.helpers.AudioHelper
import br.com.belvizo.discover.oxford.helpers.QuestionManager
import br.com.belvizo.discover.oxford.models.Topic

import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.auth.FirebaseAuth

class HomeStartFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so no container supplies layout params to the root; the
        // fragment manager attaches the returned view.
        val rootView = inflater.inflate(R.layout.fragment_start, null, false)
        rootView.findViewById<ImageButton>(R.id.hm_btn_options).setOnClickListener(onClickOptions())
        rootView.findViewById<ImageButton>(R.id.hm_btn_info).setOnClickListener(onClickInfo())
        rootView.findViewById<ImageButton>(R.id.hm_btn_shop).setOnClickListener(onClickShop())
        rootView.findViewById<TextView>(R.id.start_single).setOnClickListener(onClickSinglePlayer())
        rootView.findViewById<ImageButton>(R.id.btnTutorial).setOnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            (activity as MainActivity).closeCurtain()
            // The tutorial opens 600 ms after the curtain starts closing; the nullable cast and
            // safe call skip it when the fragment has lost its activity by then.
            Handler().postDelayed({
                (activity as MainActivity?)?.openMultiplayerTutorial()
            }, 600)
        }
        rootView.findViewById<TextView>(R.id.start_multiplayer).setOnClickListener(onClickMultiPlayer())
        // Merge paths are enabled for the logo animation, and a speed of 0.5 plays it at half its
        // normal rate.
        rootView.findViewById<LottieAnimationView>(R.id.lottieLogo).enableMergePathsForKitKatAndAbove(true)
        rootView.findViewById<LottieAnimationView>(R.id.lottieLogo).speed = 0.5f
        return rootView
    }

    /**
     * Builds the options listener, which runs in three steps: close the curtain, swap fragments
     * after 1000 ms, then reopen after 100 ms more.
     */
    private fun onClickOptions(): View.OnClickListener {
        return View.OnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            (activity as MainActivity).closeCurtain()
            Handler().postDelayed({
                // Nothing is swapped when the fragment was detached during the second of delay.
                val activity = activity ?: return@postDelayed
                // Hide and replace are recorded in one transaction under the "options" back stack
                // entry, so popping that entry undoes both and brings this screen back.
                activity.supportFragmentManager.beginTransaction()
                        .hide(this@HomeStartFragment)
                        .addToBackStack("options")
                        .replace(R.id.frag_container, OptionsFragment(), "options")
                        .commitAllowingStateLoss()
                // Commits run asynchronously, so the 100 ms wait lets the swap happen before the
                // curtain reopens; back_button is looked up in the activity layout, not in this
                // fragment's view.
                Handler().postDelayed({
                    val btnBack = activity.findViewById<View>(R.id.back_button)
                    btnBack.visibility = View.VISIBLE
                    (activity as MainActivity).openCurtain()
                }, 100)
            }, 1000)
        }
    }

    /**
     * Info opens only for a signed-in Firebase user; anyone else gets a dialog instead of the
     * curtain transition.
     */
    private fun onClickInfo(): View.OnClickListener {
        return View.OnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            val auth = FirebaseAuth.getInstance()
            if (auth.getCurrentUser() != null) {
                (activity as MainActivity).closeCurtain()
                Handler().postDelayed({
                    val activity = activity ?: return@postDelayed
                    activity.supportFragmentManager.beginTransaction()
                            .addToBackStack("info")
                            .hide(this@HomeStartFragment)
                            .replace(R.id.frag_container, InfoFragment(), "info")
                            .commitAllowingStateLoss()
                    Handler().postDelayed({
                        val btnBack = activity.findViewById<View>(R.id.back_button)
                        btnBack.visibility = View.VISIBLE
                        (activity as MainActivity).openCurtain()
                    }, 100)
                }, 1000)
            } else {
                // The neutral OK button has a null listener and only dismisses the dialog; the
                // positive button sends the user to onboarding through MainActivity.
                AlertDialog.Builder(activity)
                        .setMessage(resources.getString(R.string.info_message))
                        .setNeutralButton(resources.getString(android.R.string.ok), null)
                        .setPositiveButton(R.string.info_message_btn) { dialog, id ->
                            (activity as MainActivity).openOnboardFromHome()
                        }
                        .show()
            }
        }
    }

    /**
     * Follows the same curtain, 1000 ms and 100 ms sequence as options, under the "shop" tag and
     * back stack name; calling addToBackStack before hide does not matter, since the whole
     * transaction is recorded before it commits.
     */
    private fun onClickShop(): View.OnClickListener {
        return View.OnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            (activity as MainActivity).closeCurtain()
            Handler().postDelayed({
                val activity = activity ?: return@postDelayed
                activity.supportFragmentManager.beginTransaction()
                        .addToBackStack("shop")
                        .hide(this@HomeStartFragment).
                        replace(R.id.frag_container, ShopFragment(), "shop")
                        .commitAllowingStateLoss()
                Handler().postDelayed({
                    val btnBack = activity.findViewById<View>(R.id.back_button)
                    btnBack.visibility = View.VISIBLE
                    (activity as MainActivity).openCurtain()
                }, 100)
            }, 1000)
        }
    }

    /**
     * Holds the logo wheel's y as it was just before a level press sends it down; it is 0 until a
     * level is first chosen.
     */
    var originalPosition: Float = 0f

    /**
     * Builds the single-player listener, which switches to the level menu in place. The three
     * level buttons are rebound on every press, so the mode chosen last decides what a level press
     * does.
     */
    private fun onClickSinglePlayer(): View.OnClickListener {
        return View.OnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            view!!.findViewById<TextView>(R.id.ga_chosen_mode).text = "SINGLE PLAYER"

            activity!!.findViewById<View>(R.id.back_button).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ga_footer).visibility = View.INVISIBLE
            view!!.findViewById<LinearLayout>(R.id.start_buttons).visibility = View.INVISIBLE
            view!!.findViewById<LinearLayout>(R.id.ga_level_menu).visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.ga_easy).setOnClickListener(onClickLevelSingle())
            view!!.findViewById<TextView>(R.id.ga_moderate).setOnClickListener(onClickLevelSingle())
            view!!.findViewById<TextView>(R.id.ga_challenging).setOnClickListener(onClickLevelSingle())
        }
    }

    /**
     * Builds the multiplayer listener, which does the same as single player but also shows the
     * tutorial button. Here the level buttons lead to the player-count panel rather than straight
     * into a game.
     */
    private fun onClickMultiPlayer(): View.OnClickListener {
        return View.OnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            view!!.findViewById<TextView>(R.id.ga_chosen_mode).text = "MULTIPLAYER"

            view!!.findViewById<TextView>(R.id.ga_easy).setOnClickListener(onClickLevelMultiplayer())
            view!!.findViewById<TextView>(R.id.ga_moderate).setOnClickListener(onClickLevelMultiplayer())
            view!!.findViewById<TextView>(R.id.ga_challenging).setOnClickListener(onClickLevelMultiplayer())

            activity!!.findViewById<View>(R.id.back_button).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ga_footer).visibility = View.INVISIBLE
            view!!.findViewById<LinearLayout>(R.id.start_buttons).visibility = View.INVISIBLE
            view!!.findViewById<LinearLayout>(R.id.ga_level_menu).visibility = View.VISIBLE
            view!!.findViewById<ImageButton>(R.id.btnTutorial).visibility = View.VISIBLE
        }
    }

    /**
     * Builds the listener that starts a single-player game at the pressed level. It hides the back
     * button, because leaving now goes through the spin transition.
     */
    private fun onClickLevelSingle(): View.OnClickListener {
        return View.OnClickListener {
            activity!!.findViewById<View>(R.id.back_button).visibility = View.GONE
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)

            // The level is the button's tag parsed as an int, so tag "2" gives GAME_LEVEL 2; a tag
            // that is not a number throws NumberFormatException.
            val level = Integer.parseInt(it.tag.toString())

            val bundle = Bundle()
            bundle.putInt("GAME_LEVEL", level)
            val frag = SpinFragment()
            frag.arguments = bundle

            // This is the screen height minus half the wheel_size dimension. For example, a 1920
            // px screen and a 300 px wheel give a target y of 1770.
            val wheelTargetY = resources.displayMetrics.heightPixels - resources.getDimension(R.dimen.wheel_size) / 2

            originalPosition = view!!.findViewById<RelativeLayout>(R.id.hm_logo_wheel).y

            // The spin fragment is committed only in withEndAction, after the move and the 1.9x
            // scale finish, while the level menu disappears at once.
            view!!.findViewById<RelativeLayout>(R.id.hm_logo_wheel).animate()
                    .y(wheelTargetY)
                    .scaleX(1.9f)
                    .scaleY(1.9f)
                    .withEndAction(
                            {
                                activity!!.supportFragmentManager
                                        .beginTransaction()
                                        .replace(R.id.frag_container, frag, "spin")
                                        .hide(this@HomeStartFragment)
                                        .addToBackStack("spin")
                                        .commitAllowingStateLoss()
                            }
                    )

            view!!.findViewById<LinearLayout>(R.id.ga_level_menu).visibility = View.GONE
        }

    }

    /**
     * Builds the listener that readies a multiplayer game without starting it. The level pressed
     * is captured in the start button's listener, and pressing another level replaces that
     * listener with one holding the new level.
     */
    private fun onClickLevelMultiplayer(): View.OnClickListener {
        return View.OnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            val level = Integer.parseInt(it.tag.toString())
            // A dimmed button is at its bound (2 or 10) and stays unbound.
            if (view!!.findViewById<ImageButton>(R.id.ga_less).alpha == 1f) view!!.findViewById<ImageButton>(R.id.ga_less).setOnClickListener(onClickLessPlayers())
            if (view!!.findViewById<ImageButton>(R.id.ga_more).alpha == 1f) view!!.findViewById<ImageButton>(R.id.ga_more).setOnClickListener(onClickMorePlayers())
            // Start reads the current player count when pressed, not when the level was chosen.
            view!!.findViewById<TextView>(R.id.ga_multiplayer_start).setOnClickListener {
                activity!!.findViewById<View>(R.id.back_button).visibility = View.GONE
                AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)

                // The counter text becomes num_players, for example "4" gives 4 players; the
                // more/less buttons keep it between 2 and 10 once either bound is reached.
                val playersQntd = Integer.parseInt(view!!.findViewById<TextView>(R.id.ga_player_counter).text.toString())

                val bundle = Bundle()
                bundle.putInt("GAME_LEVEL", level)
                bundle.putInt("num_players", playersQntd)
                val frag = SpinFragment()
                frag.arguments = bundle

                val wheelTargetY = resources.displayMetrics.heightPixels - resources.getDimension(R.dimen.wheel_size) / 2

                originalPosition = view!!.findViewById<RelativeLayout>(R.id.hm_logo_wheel).y
                view!!.findViewById<LinearLayout>(R.id.ga_level_menu).visibility = View.GONE
                // Both the level menu and the player panel are hidden before the wheel starts
                // moving.
                view!!.findViewById<LinearLayout>(R.id.ga_multiplayer_container).visibility = View.GONE


                view!!.findViewById<RelativeLayout>(R.id.hm_logo_wheel).animate()
                        .y(wheelTargetY)
                        .scaleX(1.9f)
                        .scaleY(1.9f)
                        .withEndAction(
                                {
                                    activity!!.supportFragmentManager
                                            .beginTransaction()
                                            .replace(R.id.frag_container, frag, "spin")
                                            .hide(this@HomeStartFragment)
                                            .addToBackStack("spin")
                                            .commitAllowingStateLoss()
                                }
                        )
            }
            // The panel is shown only after its buttons are bound, so it appears ready to use.
            view!!.findViewById<LinearLayout>(R.id.ga_multiplayer_container).visibility = View.VISIBLE
        }
    }

    /**
     * Builds the listener for the more button, which raises the count by one. The count is parsed
     * from the TextView, incremented and written back, so the text itself is the only state.
     */
    fun onClickMorePlayers(): View.OnClickListener {
        return View.OnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            var counter = Integer.parseInt(view!!.findViewById<TextView>(R.id.ga_player_counter).text.toString())

            counter++

            if (counter == 10) {
                view!!.findViewById<ImageButton>(R.id.ga_more).alpha = 0.5f
                view!!.findViewById<ImageButton>(R.id.ga_more).setOnClickListener(null)
                view!!.findViewById<ImageButton>(R.id.ga_more).setImageResource(R.drawable.ga_btn_more_normal)
            }
            view!!.findViewById<TextView>(R.id.ga_player_counter).text = counter.toString()
            // Any increment leaves room to go down again, so less is re-enabled unconditionally.
            view!!.findViewById<ImageButton>(R.id.ga_less).alpha = 1f
            view!!.findViewById<ImageButton>(R.id.ga_less).setOnClickListener(onClickLessPlayers())
            view!!.findViewById<ImageButton>(R.id.ga_less).setImageResource(R.drawable.ga_btn_less)

        }
    }

    /**
     * Builds the listener for the less button, the mirror of more. For example, 3 goes to 2, which
     * dims less and unbinds it, while more is always re-enabled.
     */
    fun onClickLessPlayers(): View.OnClickListener {
        return View.OnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            var counter = Integer.parseInt(view!!.findViewById<TextView>(R.id.ga_player_counter).text.toString())

            counter--

            if (counter == 2) {
                view!!.findViewById<ImageButton>(R.id.ga_less).alpha = 0.5f
                view!!.findViewById<ImageButton>(R.id.ga_less).setOnClickListener(null)
                view!!.findViewById<ImageButton>(R.id.ga_less).setImageResource(R.drawable.ga_btn_less_normal)
            }
            view!!.findViewById<TextView>(R.id.ga_player_counter).text = counter.toString()
            view!!.findViewById<ImageButton>(R.id.ga_more).alpha = 1f
            view!!.findViewById<ImageButton>(R.id.ga_more).setOnClickListener(onClickMorePlayers())
            view!!.findViewById<ImageButton>(R.id.ga_more).setImageResource(R.drawable.ga_btn_more)
        }
    }

    // Debug dialog that opens a single question by its id
    private fun showQuastionPickerDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("PlayQuestion")

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val txt = TextView(context)
        txt.text = "Type the ID number of a question to play it:"
        layout.addView(txt)

        val input = EditText(context)
        // Only digits can be typed, but an empty field on OK still makes parseInt throw
        // NumberFormatException.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        layout.addView(input)

        builder.setView(layout)

        builder.setPositiveButton("Ok") { dialog, which ->
            val bundle = Bundle()
            // The typed id names the topic too, so 42 gives a Topic with id 42 and label "Question
            // 42".
            val topic = Topic(Integer.parseInt(input.text.toString()), "Question ${input.text}")
            bundle.putSerializable("topic", topic)

            // These keys differ from the ones sent to SpinFragment: numPlayers is stored as a
            // Serializable, and isDebug and debugId mark the game as a debug run of one question.
            bundle.putSerializable("numPlayers", 1)
            bundle.putSerializable("GAME_LEVEL", QuestionManager.GAME_LEVEL_EASY)
            bundle.putBoolean("isDebug", true)
            bundle.putInt("debugId", Integer.parseInt(input.text.toString()))
            val gameFragment = GameFragment()
            gameFragment.arguments = bundle
            // Unlike the other transitions here, no back stack entry is added and this fragment is
            // not hidden; it is simply replaced.
            activity!!.supportFragmentManager.beginTransaction().replace(R.id.frag_container, gameFragment, "single").commitAllowingStateLoss()
        }
        builder.setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }

        builder.show()
    }

}
