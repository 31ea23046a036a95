package com.evrono.commerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * A plain calculator for a price or an amount of line entry: it starts from the number in
 * NUMBER_RESULT, takes digits and + − × ÷, computes with Utils.eval and gives the result back in
 * NUMBER_RESULT (RESULT_OK). İptal or Back gives nothing back.
 */
public class CalculatorActivity extends Activity implements View.OnClickListener {
    TextView tvDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        tvDisplay = (TextView) findViewById(R.id.tvCalcDisplay);
        tvDisplay.setText(numberText(getIntent().getDoubleExtra("NUMBER_RESULT", 0)));

        int[] keys = {R.id.btnCalc0, R.id.btnCalc1, R.id.btnCalc2, R.id.btnCalc3, R.id.btnCalc4, R.id.btnCalc5,
                R.id.btnCalc6, R.id.btnCalc7, R.id.btnCalc8, R.id.btnCalc9, R.id.btnCalcDot, R.id.btnCalcPlus,
                R.id.btnCalcMinus, R.id.btnCalcMul, R.id.btnCalcDiv, R.id.btnCalcEquals, R.id.btnCalcClear,
                R.id.btnCalcOk, R.id.btnCalcCancel};
        for (int key : keys)
            findViewById(key).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = tvDisplay.getText().toString();
        switch (v.getId()) {
            case R.id.btnCalcClear:
                tvDisplay.setText("0");
                break;
            case R.id.btnCalcEquals:
                Double result = compute(text);
                if (result != null)
                    tvDisplay.setText(numberText(result));
                break;
            case R.id.btnCalcOk:
                Double value = compute(text);
                if (value != null) {
                    Intent data = new Intent();
                    data.putExtra("NUMBER_RESULT", value);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case R.id.btnCalcCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                String key = ((Button) v).getText().toString();
                // A digit replaces the lone 0 the display starts from or is cleared to.
                if (text.equals("0") && Character.isDigit(key.charAt(0)))
                    text = "";
                tvDisplay.setText(text + key);
                break;
        }
    }

    /**
     * The value of the expression on the display, null (with a message) when it cannot be
     * computed, e.g. "5+" or a division by 0.
     */
    private Double compute(String text) {
        try {
            return Utils.eval(text.replace('×', '*').replace('÷', '/').replace('−', '-'));
        } catch (RuntimeException e) {
            Utils.makeText(this, "Hatalı işlem");
            return null;
        }
    }

    private static String numberText(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
