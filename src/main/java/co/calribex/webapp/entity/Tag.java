/*
 * Holds one child entry of a BigTag, plus a client-side isSelected flag. Equality and hashing
 * depend only on sTag, so collections treat tags with the same sTag as one.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class Tag  implements Serializable{

   public String iID;
   public String iFatherID;
   public String sTag;
   public String sTagEn;
   public String sLogo;
   public String sDesc;
   public String sColor;
   public String iRecommend;
   public String iStatus;
   public String dtCreate;
   public String dtModify;
   /**
    * equals ignores this flag, so a lookup with indexOf or contains finds a tag whatever its
    * selection state.
    */
   public boolean isSelected;

@Override
public String toString() {
	return "Tag [iID=" + iID + ", iFatherID=" + iFatherID + ", sTag=" + sTag
			+ ", sTagEn=" + sTagEn + ", sLogo=" + sLogo + ", sDesc=" + sDesc
			+ ", sColor=" + sColor + ", iRecommend=" + iRecommend
			+ ", iStatus=" + iStatus + ", dtCreate=" + dtCreate
			+ ", dtModify=" + dtModify + "]";
}

@Override
public boolean equals(Object obj) {
	// Tags are equal when their sTag texts match, whatever their iID; any other type falls back to
	// Object's identity check. For example, two tags with sTag sport and iIDs 1 and 2 compare
	// equal.
	if(obj instanceof Tag){
		Tag oTag = (Tag)obj;
		return this.sTag.equals(oTag.sTag);
	}
	return super.equals(obj);
}

/**
 * Matches equals: tags with the same sTag text hash alike.
 */
@Override
public int hashCode() {
	return sTag == null ? 0 : sTag.hashCode();
}

}
