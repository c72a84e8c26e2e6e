package app.elrenor.zdepthshadowlayout;

public final class R {
  public static final class attr {
    public static final int z_depth=0x7f040233;
    public static final int z_depth_animDuration=0x7f040234;
    public static final int z_depth_doAnim=0x7f040235;
    public static final int z_depth_padding=0x7f040236;
    public static final int z_depth_paddingBottom=0x7f040237;
    public static final int z_depth_paddingLeft=0x7f040238;
    public static final int z_depth_paddingRight=0x7f040239;
    public static final int z_depth_paddingTop=0x7f04023a;
    public static final int z_depth_shape=0x7f04023b;
  }
  public static final class id {
    public static final int oval=0x7f0900dc;
    public static final int rect=0x7f090101;
    public static final int z_depth0=0x7f090174;
    public static final int z_depth1=0x7f090175;
    public static final int z_depth2=0x7f090176;
    public static final int z_depth3=0x7f090177;
    public static final int z_depth4=0x7f090178;
    public static final int z_depth5=0x7f090179;
  }
  public static final class string {
    public static final int app_name=0x7f0e001f;
  }
  public static final class styleable {
    public static final int ZDepthShadowLayout_z_depth=0x00000000;
    public static final int ZDepthShadowLayout_z_depth_animDuration=0x00000001;
    public static final int ZDepthShadowLayout_z_depth_doAnim=0x00000002;
    public static final int ZDepthShadowLayout_z_depth_padding=0x00000003;
    public static final int ZDepthShadowLayout_z_depth_paddingBottom=0x00000004;
    public static final int ZDepthShadowLayout_z_depth_paddingLeft=0x00000005;
    public static final int ZDepthShadowLayout_z_depth_paddingRight=0x00000006;
    public static final int ZDepthShadowLayout_z_depth_paddingTop=0x00000007;
    public static final int ZDepthShadowLayout_z_depth_shape=0x00000008;
    public static final int[] ZDepthShadowLayout={
      0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236,
      0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a,
      0x7f04023b
    };
  }
}
