package io.mpos.accessories.miura;

/* synthetic */ class MiuraPaymentAccessory$5 {
}
