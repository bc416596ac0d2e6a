/*
 * Turns an EditText into a date field. Focusing the field opens a DatePickerDialog set to the last
 * chosen date, or today at first. Picking a date writes it in US-English "MMM dd, yyyy" form and
 * drops focus.
 */
package com.selvirex.selvirex.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class setDate implements View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener {

    private Context context;
    private EditText editText;
    private Calendar myCalendar;

    public setDate(EditText editText, Context activityContext) {
        this.editText = editText;
        this.editText.setOnFocusChangeListener(this);
        this.myCalendar = Calendar.getInstance();
        this.context = activityContext;

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Calendar months start at 0, as the picker reports them, so monthOfYear 0 formats as
        // "Jan".
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        this.editText.setText(sdf.format(myCalendar.getTime()));
        // Focus must be cleared because onFocusChange only reacts to gaining focus. Without this,
        // tapping the same field again would not reopen the picker.
        editText.clearFocus();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        if (hasFocus) {
            new DatePickerDialog(this.context, this, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }
}
