/*
 * Holds the fields of a permit record as public strings plus a photo bitmap; each field has a
 * getter and a setter that simply read or replace it. The holder performs no parsing, validation
 * or conversion, so whatever code fills it decides the format of names, codes and dates. Instances
 * start with empty text, so a freshly built object can be read without a null check on most
 * fields.
 */
package com.brilavex;

import android.graphics.Bitmap;

public class ForeignerResidencePermitData {
	/**
	 * ErrorMsg starts null, while every other text field starts as an empty string, so callers
	 * must check it for null before use.
	 */
	public String ErrorMsg;
	/**
	 * Setters accept any string, null included, and check no format, so a field set to "" cannot
	 * be told apart from one never set.
	 */
	public String FEName = "";
	public String FGender = "";
	public String FIdNum = "";
	public String FNationCode = "";
	public String FNationName="";
	public String FCName = "";
	public String FEffDate = "";
	public String FExpDate = "";
	public String FBirthDay = "";
	public String FVersion = "";
	public String FIssue = "";
	public String FTypeFlag= "";
	public String FReserve = "";
	/**
	 * The photo stays null until set, and setPic stores the reference exactly as given.
	 */
	public Bitmap Pic = null;

	public String getErrorMsg() {
		return ErrorMsg;
	}
	public void setErrorMsg(String ErrorMsg){
		this.ErrorMsg = ErrorMsg;
	}
	
	public Bitmap getPic() {
		return Pic;
	}
	public void setPic(Bitmap Pic) {
		this.Pic = Pic;
	}
	
	public String getFEName() {
		return FEName;
	}
	public void setFEName(String FEName) {
		this.FEName = FEName;
	}
	
	public String getFGender() {
		return FGender;
	}
	public void setFGender(String FGender) {
		this.FGender = FGender;
	}
	
	public String getFNationCode() {
		return FNationCode;
	}
	public void setFNationCode(String FNationCode) {
		this.FNationCode = FNationCode;
	}
	
	public String getFNationName() {
		return FNationName;
	}
	public void setFNationName(String FNationName) {
		this.FNationName = FNationName;
	}
	
	public String getFBirthDay() {
		return FBirthDay;
	}
	public void setFBirthDay(String FBirthDay) {
		this.FBirthDay = FBirthDay;
	}

	
	public String getFCName() {
		return FCName;
	}
	public void setFCName(String FCName) {
		this.FCName = FCName;
	}
	
	public String getFIdNum() {
		return FIdNum;
	}
	public void setFIdNum(String FIdNum) {
		this.FIdNum = FIdNum;
	}

	public String getFIssue() {
		return FIssue;
	}
	public void setFIssue(String FIssue) {
		this.FIssue = FIssue;
	}
	

	public String getFEffDate() {
		return FEffDate;
	}
	public void setFEffDate(String FEffDate) {
		this.FEffDate = FEffDate;
	}

	public String getFExpDate() {
		return FExpDate;
	}
	public void setFExpDate(String FExpDate) {
		this.FExpDate = FExpDate;
	}
	
	public String getFVersion() {
		return FVersion;
	}
	public void setFVersion(String FVersion) {
		this.FVersion = FVersion;
	}
	
	   
	public String getFTypeFlag() {
		return FTypeFlag;
	}
	public void setFTypeFlag(String FTypeFlag) {
		this.FTypeFlag = FTypeFlag;
	}
	
	
	public String getFReserve() {
		return FReserve;
	}
	public void setFReserve(String FReserve){
		this.FReserve = FReserve;
	}
}
