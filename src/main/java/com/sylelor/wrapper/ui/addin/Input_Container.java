/*
 * A bare custom View whose constructor also builds one plain View, kept in a private field.
 */
package com.sylelor.wrapper.ui.addin;

import android.content.Context;
import android.view.View;

public class Input_Container
        extends View{
    private final View ic_input;

    public Input_Container(Context context) {
        super(context);

        ic_input = new View(context);
    }
}
