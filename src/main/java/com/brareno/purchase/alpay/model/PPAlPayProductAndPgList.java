/*
 * Gson model for the product lookup payload: one product entry plus the list of PG options offered
 * for it, which requestProduct receives wrapped in PPAlPayResult.
 */
package com.brareno.purchase.alpay.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class PPAlPayProductAndPgList {
	private Product product;
	private List<PgCd> pgList;

	public Product getProduct() {
		return product;
	}

	public List<PgCd> getPgList() {
		return pgList;
	}

	/**
	 * Fields are filled only by Gson from the serialized names; a key missing from the JSON leaves
	 * its field null.
	 */
	public static class Product {
		@SerializedName("inappId")
		private String inappId;
		@SerializedName("productType")
		private String productType;
		@SerializedName("productName")
		private String productName;
		@SerializedName("currency")
		private String currency;
		/**
		 * BigDecimal keeps the total exact, so no rounding happens when it is parsed.
		 */
		@SerializedName("amountTotal")
		private BigDecimal amountTotal;

		public String getInappId() {
			return inappId;
		}

		public String getProductType() {
			return productType;
		}

		public String getProductName() {
			return productName;
		}

		public String getCurrency() {
			return currency;
		}

		public BigDecimal getAmountTotal() {
			return amountTotal;
		}
	}

	/**
	 * Each entry pairs a PG code with a display name and description; the list itself is null if
	 * the payload has no pgList.
	 */
	public static class PgCd {
		@SerializedName("code")
		private String code;
		@SerializedName("desc")
		private String desc;
		@SerializedName("name")
		private String name;

		public String getCode() {
			return code;
		}

		public String getDesc() {
			return desc;
		}

		public String getName() {
			return name;
		}
	}
}
