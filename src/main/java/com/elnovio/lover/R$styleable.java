/*
 * Holds named int arrays of large ID values and int fields that each give a position inside the
 * array sharing their name prefix, so code can write NineGridView[NineGridView_3] instead of a
 * bare index. No logic runs here, and callers read the fields directly. In every array the values
 * rise from first to last, and every index field shown is below its array's length. Arrays and
 * index fields have to change together: reordering or resizing an array changes what each of its
 * index fields selects.
 */
package com.elnovio.lover;

/**
 * Every member is static and the class is final, so it acts only as a namespace; no field is
 * final, so reads happen at run time instead of being folded into callers as constants, and code
 * that reassigns a field changes what every later reader sees.
 */
public final class R$styleable
{
    /**
     * Index fields of different groups are interleaved rather than grouped, but the number after
     * the underscore always equals the value, so NineGridView_17 selects entry 17 of the 22-entry
     * NineGridView array.
     */
    public static int NineGridView_17 = 17;
    /**
     * Empty_22 is 22: Empty's first 11 entries end at 2130969146, and the run starting at
     * 2130969588 begins at position 11, so position 22 lands on 2130969599.
     */
    public static int Empty_22 = 22;
    public static int SwipeListView_6 = 6;
    public static int NineGridView_18 = 18;
    public static int Empty_23 = 23;
    public static int NineGridView_19 = 19;
    public static int Empty_24 = 24;
    public static int NineGridView_20 = 20;
    public static int Empty_25 = 25;
    public static int FadeImageView_0 = 0;
    public static int NineGridView_21 = 21;
    public static int Empty_26 = 26;
    public static int FadeImageView_1 = 1;
    public static int Empty_27 = 27;
    public static int CommonAttrs_0 = 0;
    public static int Empty_28 = 28;
    public static int CommonAttrs_1 = 1;
    public static int Empty_29 = 29;
    public static int CommonAttrs_2 = 2;
    public static int Empty_30 = 30;
    public static int ShapeLoadingView_0 = 0;
    public static int CommonAttrs_3 = 3;
    public static int Empty_31 = 31;
    public static int ShapeLoadingView_1 = 1;
    public static int CommonAttrs_4 = 4;
    public static int Empty_32 = 32;
    public static int ShapeLoadingView_2 = 2;
    public static int CommonAttrs_5 = 5;
    public static int Empty_33 = 33;
    public static int ShapeLoadingView_3 = 3;
    public static int Empty_34 = 34;
    public static int ShapeLoadingView_4 = 4;
    public static int ExtraAttrs_0 = 0;
    public static int Empty_35 = 35;
    public static int ShapeLoadingView_5 = 5;
    public static int ExtraAttrs_1 = 1;
    public static int Empty_36 = 36;
    public static int ShapeLoadingView_6 = 6;
    public static int ExtraAttrs_2 = 2;
    public static int Empty_37 = 37;
    public static int ShapeLoadingView_7 = 7;
    public static int ExtraAttrs_3 = 3;
    public static int Empty_38 = 38;
    public static int ShapeLoadingView_8 = 8;
    public static int ExtraAttrs_4 = 4;
    public static int Empty_39 = 39;
    public static int ShapeLoadingView_9 = 9;
    public static int ExtraAttrs_5 = 5;
    public static int ShapeLoadingView_10 = 10;
    public static int ExtraAttrs_6 = 6;
    public static int ShapeLoadingView_11 = 11;
    public static int ExtraAttrs_7 = 7;
    public static int ShapeLoadingView_12 = 12;
    public static int ShapeLoadingView_13 = 13;
    public static int ColoredProgressBar_0 = 0;
    /**
     * LinedView has 23 entries, but only positions 7 through 13 are named; LinedView_7 selects
     * 2130969018.
     */
    public static int LinedView_7 = 7;
    public static int ShapeLoadingView_14 = 14;
    public static int ColoredProgressBar_1 = 1;
    public static int LinedView_8 = 8;
    public static int ShapeLoadingView_15 = 15;
    public static int ColoredProgressBar_2 = 2;
    public static int LinedView_9 = 9;
    public static int ShapeLoadingView_16 = 16;
    public static int ColoredProgressBar_3 = 3;
    public static int LinedView_10 = 10;
    public static int ShapeLoadingView_17 = 17;
    public static int ColoredProgressBar_4 = 4;
    public static int LinedView_11 = 11;
    public static int ColoredProgressBar_5 = 5;
    public static int LinedView_12 = 12;
    /**
     * Source_0 through Source_8 name all nine Source entries, and Source_8 selects the last one,
     * 2130969130.
     */
    public static int Source_0 = 0;
    public static int ShadowViewHelper_0 = 0;
    public static int LinedView_13 = 13;
    public static int Source_1 = 1;
    public static int ShadowViewHelper_1 = 1;
    public static int Source_2 = 2;
    public static int ShadowViewHelper_2 = 2;
    public static int Empty_0 = 0;
    /**
     * GroupedAttrs has eight entries, but its named positions stop at 6, so its last entry,
     * 2130969024, has no index field.
     */
    public static int GroupedAttrs_0 = 0;
    public static int Source_3 = 3;
    public static int ShadowViewHelper_3 = 3;
    public static int Empty_1 = 1;
    public static int GroupedAttrs_1 = 1;
    public static int Source_4 = 4;
    public static int ShadowViewHelper_4 = 4;
    public static int Empty_2 = 2;
    public static int GroupedAttrs_2 = 2;
    public static int Source_5 = 5;
    public static int ShadowViewHelper_5 = 5;
    public static int Empty_3 = 3;
    public static int GroupedAttrs_3 = 3;
    public static int Source_6 = 6;
    public static int Empty_4 = 4;
    public static int GroupedAttrs_4 = 4;
    public static int Source_7 = 7;
    public static int NineGridView_0 = 0;
    public static int Empty_5 = 5;
    public static int GroupedAttrs_5 = 5;
    public static int Source_8 = 8;
    public static int NineGridView_1 = 1;
    public static int Empty_6 = 6;
    public static int GroupedAttrs_6 = 6;
    public static int NineGridView_2 = 2;
    public static int Empty_7 = 7;
    public static int NineGridView_3 = 3;
    public static int Empty_8 = 8;
    public static int NineGridView_4 = 4;
    public static int Empty_9 = 9;
    public static int PaperView_0 = 0;
    public static int NineGridView_5 = 5;
    public static int Empty_10 = 10;
    public static int PaperView_1 = 1;
    public static int NineGridView_6 = 6;
    public static int Empty_11 = 11;
    public static int PaperView_2 = 2;
    public static int NineGridView_7 = 7;
    public static int Empty_12 = 12;
    public static int PaperView_3 = 3;
    public static int NineGridView_8 = 8;
    public static int Empty_13 = 13;
    public static int PaperView_4 = 4;
    public static int NineGridView_9 = 9;
    public static int Empty_14 = 14;
    public static int PaperView_5 = 5;
    public static int NineGridView_10 = 10;
    public static int Empty_15 = 15;
    public static int NineGridView_11 = 11;
    public static int Empty_16 = 16;
    public static int SwipeListView_0 = 0;
    public static int NineGridView_12 = 12;
    public static int Empty_17 = 17;
    public static int SwipeListView_1 = 1;
    public static int NineGridView_13 = 13;
    public static int Empty_18 = 18;
    public static int SwipeListView_2 = 2;
    public static int NineGridView_14 = 14;
    public static int Empty_19 = 19;
    public static int SwipeListView_3 = 3;
    public static int NineGridView_15 = 15;
    public static int Empty_20 = 20;
    public static int SwipeListView_4 = 4;
    public static int NineGridView_16 = 16;
    public static int Empty_21 = 21;
    public static int SwipeListView_5 = 5;
    /**
     * Body holds a single value, and several arrays below, such as Dialog and MixedAttrs, have no
     * index fields in this class, so their positions are not named here.
     */
    public static int[] Body = { 2130969017 };
    /**
     * Values rise strictly from first to last, as in every array here; an inserted ID keeps that
     * order only at its sorted spot, and each index field at or after that spot must then grow by
     * one.
     */
    public static int[] ShapeLoadingView = { 2130968942, 2130968945, 2130968947, 2130969117, 2130969118,
            2130969402, 2130969492, 2130969514, 2130969621, 2130969639, 2130969645, 2130969646, 2130969648,
            2130969649, 2130969650, 2130969651, 2130969767, 2130969768 };
    public static int[] ShadowViewHelper = { 2130968637, 2130968639, 2130968640, 2130968642, 2130968706,
            2130969461 };
    public static int[] PaperView = { 2130969116, 2130969119, 2130969298, 2130969301, 2130969336, 2130969338 };
    /**
     * NineGridView IDs run consecutively from 2130968670 to 2130968691, one for each index 0
     * through 21, so NineGridView[NineGridView_21] is 2130968691.
     */
    public static int[] NineGridView = { 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675,
            2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683,
            2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691 };
    public static int[] LinedView = { 2130968664, 2130968665, 2130968720, 2130968972, 2130968985, 2130969010,
            2130969011, 2130969018, 2130969019, 2130969020, 2130969022, 2130969025, 2130969026, 2130969027,
            2130969085, 2130969094, 2130969299, 2130969445, 2130969482, 2130969507, 2130969510, 2130969517,
            2130969771 };
    /**
     * Its three values are far smaller than all the others in this class, which lie between
     * 2130968637 and 2130969771.
     */
    public static int[] LinedTextView = { 16843003, 16843004, 16843051 };
    public static int[] SwipeListView = { 2130969381, 2130969416, 2130969417, 2130969418, 2130969451, 2130969452,
            2130969579 };
    public static int[] LoadingViewHolder = { 2130969766 };
    public static int[] FadeImageView = { 2130969131, 2130969397 };
    public static int[] Dialog = { 2130969114, 2130969171, 2130969701, 2130969702, 2130969703 };
    public static int[] DirectoryView = { 2130969752, 2130969753 };
    public static int[] Source = { 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128,
            2130969129, 2130969130 };
    public static int[] CommonAttrs = { 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745 };
    public static int[] ExtraAttrs = { 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714,
            2130968715 };
    public static int[] ColoredProgressBar = { 2130968717, 2130969302, 2130969345, 2130969450, 2130969560, 2130969711 };
    public static int[] arcProgress = { 2130968721, 2130968722, 2130968723 };
    /**
     * Empty is the largest array, at 40 entries, and Empty_0 through Empty_39 name every one of
     * them.
     */
    public static int[] Empty = { 2130969133, 2130969134, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
            2130969143, 2130969144, 2130969145, 2130969146, 2130969588, 2130969589, 2130969590, 2130969591,
            2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599,
            2130969600, 2130969601, 2130969602, 2130969603, 2130969604, 2130969605, 2130969606, 2130969719,
            2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727,
            2130969728 };
    public static int[] ColoredBar = { 2130968666, 2130968927, 2130969541 };
    public static int[] BCToolbar = { 2130969385, 2130969505 };
    /**
     * MixedAttrs holds seven IDs with gaps between them, unlike the consecutive run in
     * NineGridView, and no index fields name its positions.
     */
    public static int[] MixedAttrs = { 2130968919, 2130968930, 2130969038, 2130969039, 2130969075, 2130969273, 2130969742 };
    public static int[] GroupedAttrs = { 2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969021,
            2130969023, 2130969024 };

}
