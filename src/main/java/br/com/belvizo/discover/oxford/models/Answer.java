/*
 * Holds one answer choice as a serializable value: its original position, its text or encoded
 * image, whether it is correct, and its question type.
 */
package br.com.belvizo.discover.oxford.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;

public class Answer implements Serializable{

	public int order;
	public String string;
	public boolean isCorrect;
    public String qtype;

    public Answer(int order, String string, boolean isCorrect, String qtype) {
        this.order = order;
        this.string = string;
        this.isCorrect = isCorrect;
        this.qtype = qtype;
    }

    public Bitmap getAnswerImage () {

        // When the part before the first semicolon is image/png, the last part is taken as Base64
        // PNG data and decoded; any other content returns null.
        String []parts = this.string.split(";");

        if (parts[0].equals("image/png")) {

            byte [] bytes = Base64.decode(parts[parts.length-1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0 , bytes.length);
        }

        return null;
    }

    @Override
    public String toString() {
        return string;
    }
}
