package androidx.databinding.library.baseAdapters;

/**
 * Ids of the bindable properties, as data binding's generator writes them (it is not run here).
 */
public class BR {
  public static final int _all = 0;

  public static final int barcodeNumber = 1;

  public static final int email = 2;

  public static final int emailError = 3;

  public static final int orderIDNumber = 4;

  public static final int orderIdNumberError = 5;
}
