/*
 * Collects or checks a security question and answer; the "what" intent extra picks the mode. In
 * "forgot" mode it shows the stored question and compares the typed answer with the stored answer.
 * In every other mode it shows a spinner of preset questions. The only other mode that returns a
 * result is "newPIN", which sends the chosen question and the answer back to the caller. The
 * listeners share a one-element question holder and the cancelOnExit flag, and onBackPressed reads
 * that flag to decide whether to report RESULT_CANCELED.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SecurityActivity extends AppCompatActivity
{
    //    modes : newPIN, forgot;
    String mode;
    Context context = SecurityActivity.this;
    /**
     * Cleared just before a result is accepted, so that onBackPressed does not replace an accepted
     * RESULT_OK with RESULT_CANCELED.
     */
    boolean cancelOnExit = true; // Cancel result on back press

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        // The mode must be present, because equals is called on it here and again in
        // onBackPressed.
        mode = getIntent().getStringExtra("what");

        // Both colors start at 0, so a theme number other than 1 or 2 leaves the border, the
        // buttons and the cursor tinted with 0. colorPrimaryDark is read but nothing on this
        // screen uses it.
        int colorPrimaryDark = 0, colorPrimary = 0;

        if (PrefUtils.getInt(context, "theme_number") == 1)
        {
            colorPrimaryDark = context.getResources().getColor(R.color.colorPrimaryDark);
            colorPrimary = context.getResources().getColor(R.color.colorPrimary);

        }

        if (PrefUtils.getInt(context, "theme_number") == 2)
        {
            colorPrimaryDark = context.getResources().getColor(R.color.colorPrimaryDark1);
            colorPrimary = context.getResources().getColor(R.color.colorPrimary1);
        }


        /*Back Button*/
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });


        final EditText answer = findViewById(R.id.et_enteranswer);
        final LinearLayout cleartext = findViewById(R.id.im_remove);
        final LinearLayout ln_submit = findViewById(R.id.ln_submit);
        final LinearLayout ln_cancle = findViewById(R.id.ln_cancle);
        final TextView submit = findViewById(R.id.txt_submit);
        final TextView cancel = findViewById(R.id.txt_cancle);
        TextView tv_msg = findViewById(R.id.tv_msg);
        final TextView question = findViewById(R.id.tv_question);
        final LinearLayout lnr_que = findViewById(R.id.lnr_que);
        LinearLayout lnr_ans = findViewById(R.id.lnr_ans);
        final Spinner spinner = findViewById(R.id.spinner_d);

        answer.setHint(getResources().getString(R.string.answer_your_question));

        // Forgot mode shows the question stored under securityQuestionKey and hides the spinner.
        // The submit handler's else branch tests that visibility, so hiding the spinner is what
        // sends a tap to the verification path.
        if (mode.equals("forgot"))
        {
            ln_cancle.setVisibility(View.VISIBLE);
            question.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            tv_msg.setText(getResources().getString(R.string.provide_security_answer));
            answer.setEnabled(true);
            cancel.setText("Cancel");
            ln_cancle.setBackgroundColor(colorPrimary);
            submit.setText(getResources().getString(R.string.verify));
            question.setText(PrefUtils.getString(context, AppState.securityQuestionKey));
        }
        else
        {
            ln_cancle.setVisibility(View.GONE);
            question.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
        }

        // getCurrent returns the drawable for the current state, and that drawable must be a
        // GradientDrawable or the cast throws. The 5-pixel stroke gives the answer box a border in
        // the theme color.
        GradientDrawable gradientDrawable = (GradientDrawable) lnr_ans.getBackground().getCurrent();
        gradientDrawable.setStroke(5, colorPrimary);
        ln_submit.setBackgroundColor(colorPrimary);

        // Tints the text cursor by writing TextView's private cursor fields through reflection.
        // Any failure is swallowed, so the cursor simply keeps its default look.
        try
        {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            int mCursorDrawableRes = f.getInt(answer);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(answer);

            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = answer.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = answer.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);

            answer.setCursorVisible(true);

        }
        catch (Throwable ignored)
        {

        }
        answer.requestFocus();

        // Index 0 is a prompt rather than a question. The spinner listener treats position 0 as
        // "no question chosen".
        final List<String> labels = new ArrayList<>();
        labels.add(context.getResources().getString(R.string.select_your_questions));
        labels.add(context.getResources().getString(R.string.fav_movie));
        labels.add(context.getResources().getString(R.string.fav_food));
        labels.add(context.getResources().getString(R.string.fav_actress));
        labels.add(context.getResources().getString(R.string.lucky_number));
        labels.add(context.getResources().getString(R.string.born_city));

        // The question is kept in a one-element array so the anonymous listeners can change it
        // from inside their bodies.
        final String[] question_for_save = {""};

        answer.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Both branches set the submit text to white, so typing never changes the button's
                // look.
                String answerText = answer.getText().toString();

                if (answerText.length() == 0)
                {
                    submit.setTextColor(SecurityActivity.this.context.getResources().getColor(R.color.white));
                }
                else
                {
                    submit.setTextColor(SecurityActivity.this.context.getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        });

        cleartext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                answer.getText().clear();
            }
        });

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_layout, labels);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only acts while the spinner is visible, which is never in forgot mode. Each new
                // selection clears the answer, so an answer always belongs to the question shown.
                if (spinner.getVisibility() == View.VISIBLE)
                {
                    answer.getText().clear();
                    String label = (String) parent.getItemAtPosition(position);
                    question_for_save[0] = label;

                    // The prompt at position 0 disables the answer field and stores the sentinel
                    // "none". The submit handler rejects that sentinel before anything else.
                    if (position == 0)
                    {
                        answer.setEnabled(false);
                        question_for_save[0] = "none";
                    }
                    else
                    {
                        answer.setEnabled(true);
                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });


        ln_cancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });


        // Spinner visibility picks the path. A visible spinner means a question is being set; a
        // hidden one means forgot-mode verification.
        ln_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (spinner.getVisibility() == View.VISIBLE)
                {
                    // The checks run in order: question, then empty answer, then length. Each one
                    // toasts and returns early. The length test uses the untrimmed text, so "
                    // abc" (5 characters) passes, and "abc" is what gets stored.
                    if (question_for_save[0].equals("none"))
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_select_questions), Toast.LENGTH_SHORT).show();
                        return; // Exiting the event
                    }
                    else if (answer.getText().toString().equals(""))
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_answer), Toast.LENGTH_SHORT).show();
                        return; // Exiting the event
                    }
                    else if (answer.getText().toString().length() < 5)
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_more_than_five), Toast.LENGTH_SHORT).show();
                        return; // Exiting the event
                    }
                    cancelOnExit = false;
                    // Only "newPIN" sends a result. It calls onBackPressed rather than finish so
                    // that securityBackPressed is set. Because cancelOnExit is already false, the
                    // RESULT_OK set here survives the exit.
                    if (mode.equals("newPIN"))
                    {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("situation", "set");
                        returnIntent.putExtra("question", question_for_save[0]);
                        returnIntent.putExtra("answer", answer.getText().toString().trim());
                        setResult(RESULT_OK, returnIntent);
                        onBackPressed();
                    }
                }
                else
                {
                    //case for else section
                    if (answer.getText().toString().equals(""))
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_answer), Toast.LENGTH_SHORT).show();
                        return; // Exiting the event
                    }
                    else if (answer.getText().toString().length() < 5)
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_more_than_five), Toast.LENGTH_SHORT).show();
                        return; // Exiting the event
                    }

                    if (mode.equals("forgot"))
                    {
                        // The question text was filled from the same preference in onCreate, so in
                        // practice this test rests on the answer. The answer match ignores case
                        // and trims the input; for example, a stored "Paris" matches a typed "
                        // paris ".
                        if (question.getText().toString().equalsIgnoreCase(PrefUtils.getString(context, AppState.securityQuestionKey))
                                && PrefUtils.getString(context, AppState.securityAnswerKey).equalsIgnoreCase(answer.getText().toString().trim()))
                        {
                            Log.e("TAG----", "onClick:  ON SUBmiT");
                            cancelOnExit = false;
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("situation", "set");
                            setResult(RESULT_OK, returnIntent);
                            // Calling finish directly skips onBackPressed, so a successful
                            // verification sets neither securityBackPressed nor
                            // PinActivity.isUnlocked.
                            finish();
                        }
                        else
                        {
                            // On a mismatch the field is cleared and an error is shown, and the
                            // screen stays open for another try.
                            answer.setText("");
                            answer.setError("Doesn't match");
                        }

                    }
                }
            }
        });


    }

    @Override
    public void onBackPressed()
    {
        // Set on every exit that goes through this method, including the successful "newPIN"
        // submit.
        AppState.securityBackPressed = true;
        // In the non-forgot modes, super.onBackPressed closes the screen. The result is then set
        // to canceled only when no submission was accepted.
        if (!mode.equals("forgot"))
        {
            super.onBackPressed();
            if (cancelOnExit)
            {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
        else
        {
            // Backing out of forgot mode marks PinActivity as unlocked and reports RESULT_CANCELED
            // without checking cancelOnExit.
            PinActivity.isUnlocked = true;
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }

    }
}
