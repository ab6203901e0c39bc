/*
 * Builds one page of a six-page tutorial. The index given to newInstance travels in the fragment's
 * arguments, and onCreateView uses it to pick a layout from PAGES. Only the last page wires a
 * close button, which plays a click sound and asks the hosting MainActivity to close the tutorial.
 */
package br.com.belvizo.discover.oxford.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.belvizo.discover.R
import br.com.belvizo.discover.oxford.activities.MainActivity
import br.com.belvizo.discover.oxford.helpers.AudioHelper

class MultiplayerTutorialPage: Fragment() {

    companion object {
        val PAGES = listOf(
            R.layout.page_tutorial_1,
            R.layout.page_tutorial_2,
            R.layout.page_tutorial_3,
            R.layout.page_tutorial_4,
            R.layout.page_tutorial_5,
            R.layout.page_tutorial_6
        )

        /**
         * Stores position under "position" in the arguments bundle, which onCreateView reads back;
         * valid values are 0 to PAGES.size - 1, that is 0..5.
         */
        fun newInstance(position: Int): MultiplayerTutorialPage {
            val page = MultiplayerTutorialPage()
            val bundle = Bundle()
            bundle.putInt("position", position)
            page.arguments = bundle
            return page
        }
    }

    val helpLink = "http://bigquestions.studio.example/"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val position = arguments!!.getInt("position")
        val page = PAGES[position]
        val view = inflater.inflate(page, null, false)

        // Only index 5, the last of six, has its layout searched for btnCloseTutorial.
        if (position == PAGES.size - 1) {
            val closeTutorial = view.findViewById<TextView>(R.id.btnCloseTutorial)

            closeTutorial.setOnClickListener {
                AudioHelper.getInstance(context).playAudio(R.raw.btn_forward)
                closeTutorial()
            }
        }
        return view
    }


    private fun closeTutorial() {
        (activity as MainActivity).closeMultiplayerTutorial()
    }
}
