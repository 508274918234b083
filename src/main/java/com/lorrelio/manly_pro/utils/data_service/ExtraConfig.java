package com.lorrelio.manly_pro.utils.data_service;

/**
 * A material's extra parameters (its extraConfig JSON); no caller reads a field yet.
 */
public class ExtraConfig {
}
