/*
 * Stepper widget that inflates a count label between minus and plus buttons and keeps the count in
 * amount. Clicks change amount within 0..10 and write it to the label. The label's TextWatcher
 * then parses the new text and sets each button's activated state, so the buttons' look follows
 * the shown text. After the count is updated, every click is passed on to an optional outside
 * listener.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravorio.version.R;

/**
 * tab: 批量数量标签
 */
public class BatchAddingSameAppView extends LinearLayout implements View.OnClickListener, TextWatcher {
    public TextView amountView;
    public Button decreaseButton;
    public Button increaseButton;
    /**
     * Only clicks keep this within 0..10; setAmount stores any value.
     */
    public int amount = 1;
    public View.OnClickListener clickListener;

    /**
     * This constructor calls initView without attributes, so the child views are set up here too.
     */
    public BatchAddingSameAppView(Context context) {
        super(context);
        initView(context, null);
    }

    public BatchAddingSameAppView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BatchAddingSameAppView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void initView(Context context, @Nullable AttributeSet attrs) {
        // attachToRoot is true, so the children become part of this view and the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.batch_adding_same_app_view, this, true);
        amountView = (TextView) findViewById(R.id.amount_app);
        decreaseButton = (Button) findViewById(R.id.decrease);
        increaseButton = (Button) findViewById(R.id.increase);
        View batchLayout = findViewById(R.id.multi_open_batch_layout);
        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        // Registered only after both buttons are found, because afterTextChanged uses them.
        amountView.addTextChangedListener(this);
        if (amount == 0) {
            decreaseButton.setActivated(false);
            increaseButton.setActivated(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.d("BatchAddingSameAppView", "onClick: amount=" + amount);
        if (id == R.id.decrease) {
            // Decrements only from 1..10, so the lowest reachable count is 0. The setText call
            // fires afterTextChanged.
            if (amount > 0 && amount <= 10) {
                amountView.setText(String.valueOf(--amount));
            }
        } else if (id == R.id.increase) {
            // Increments only from 0..9, so a click at 10 changes neither amount nor text.
            if (amount >= 0 && amount < 10) {
                amountView.setText(String.valueOf(++amount));
            }
        }

        // Forwarded for every click, including clicks that did not change the count.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Integer.parseInt throws NumberFormatException for text that is not a plain integer, such
        // as empty text.
        int value = Integer.parseInt(s.toString());
        // Example: 10 activates only minus, 0 only plus, and 1..9 both. Any other value leaves
        // both states as they were.
        if (value == 10) {
            decreaseButton.setActivated(true);
            increaseButton.setActivated(false);
        }
        if (value == 0) {
            decreaseButton.setActivated(false);
            increaseButton.setActivated(true);
        }
        if (value > 0 && value < 10) {
            decreaseButton.setActivated(true);
            increaseButton.setActivated(true);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        Log.d("BatchAddingSameAppView", "setAmount: amount=" + amount);
        // No range check here. setText triggers afterTextChanged, so the button states follow the
        // new value.
        this.amount = amount;
        this.amountView.setText(String.valueOf(amount));
    }
}
