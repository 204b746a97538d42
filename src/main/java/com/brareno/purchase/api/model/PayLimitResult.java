package com.brareno.purchase.api.model;

import com.brareno.network.api.model.YN;
import com.brareno.purchase.model.ProductType;

/**
 * 구매금액 체크하는 결과 데이터
 * 
 */
public class PayLimitResult {
	
	/**
	 * No setters are declared, and the fields are package-private, so only code in this package
	 * can assign them.
	 */
	YN requireCert; 	// 인증 필요 여부
	YN isPossiblePay; 	// 결제 가능 여부
	long remainingLimit; // 잔여 결제 한도 금액
	long payLimit;		// 결제 한도 금액
	YN isFirstPay;		// 최초 결제 유무
	ProductType productType; // 상품 유형
	String certUrl;		// 인증 URL
	YN accountError;	// 멤버 Account 존재하지 않는 오류 유무
	/**
	 * @return the requireCert
	 */
	public YN isRequireCert() {
		return requireCert;
	}
	/**
	 * @return the isPossiblePay
	 */
	public YN isPossiblePay() {
		return isPossiblePay;
	}
	/**
	 * @return the remainingLimit
	 */
	public long getRemainingAmount() {
		// Getter and field names differ: getRemainingAmount returns remainingLimit and
		// getPayLimitAmount returns payLimit.
		return remainingLimit;
	}
	/**
	 * @return the payLimit
	 */
	public long getPayLimitAmount() {
		return payLimit;
	}
	/**
	 * @return the isFirstPay
	 */
	public YN isFirstPay() {
		return isFirstPay;
	}
	/**
	 * @return the productType
	 */
	public ProductType getProductType() {
		return productType;
	}
	/**
	 * @return the CertUrl
	 */
	public String getCertUrl() {
		return certUrl;
	}
	
	public YN isAccountError() {
		return accountError;
	}
	
	@Override
	public String toString() {
		return "PayLimitResult [requireCert=" + requireCert + ", isPossiblePay=" + isPossiblePay + ", remainingLimit=" + remainingLimit + ", payLimit=" + payLimit + ", isFirstPay="
				+ isFirstPay + ", productType=" + productType + ", certUrl=" + certUrl + ", accountError="+accountError+"]";
	}
	
	
	
	
}
