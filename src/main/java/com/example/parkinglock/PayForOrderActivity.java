package com.example.parkinglock;

import com.alipay.sdk.pay.demo.PayDemoActivity;

/**
 * The Alipay pay screen for a reservation's prepayment: ReservationActivity opens it with the
 * extras price, search_orderId and outTradeNo.
 */
public class PayForOrderActivity extends PayDemoActivity {
}
