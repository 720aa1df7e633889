/*
 * Holds one item's code, price, currency code and title, trimming a trailing parenthesised suffix
 * from the title.
 */
package com.calreto.iap;

//-----------------------------------------------------------------------
// COMMON DATA
//-----------------------------------------------------------------------
class ItemDetailInfo
{
    ItemDetailInfo(String ItemCode, String ItemPrice, String ItemType, String ItemName )
    {
        mItemCode = ItemCode;
        mItemPrice = ItemPrice;
        mItemType = ItemType;
        // "Gold Pack (Game)" gives le = 10 and keeps "Gold Pack", dropping the space before the
        // bracket too.
        int le = ItemName.lastIndexOf('(');
        if( le > 1 )	//뒤에 쓸데없는 괄호 날림
        {
            mItemName = ItemName.substring(0, le-1);
        }
        else	mItemName = ItemName;
    }
    public String mItemCode;
    public String mItemPrice;
    public String mItemType;	//KRW, USD, ...
    public String mItemName;

}
