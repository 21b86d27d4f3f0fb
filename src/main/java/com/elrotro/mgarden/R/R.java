// Asset index of the game: one nested class per asset folder, one static field per asset path
// (value = the path under assets/). Generated from the asset paths and groups the code names.
package com.elrotro.mgarden.R;

public final class R {
    private R() {
    }
    public static final class classes {
        public static final class chinese {
            public static final class anims {
                public static final String t_0106 = "classes/chinese/anims/t_0106.json";
                public static final String t_1336 = "classes/chinese/anims/t_1336.json";
                public static final class v3_6_52_1 {
                    public static final String zipai = "classes/chinese/anims/v3_6_52_1/zipai.json";
                }
            }
            public static final class imgs {
                public static final String calligraphy_bg_1 = "classes/chinese/imgs/calligraphy_bg_1.png";
                public static final String calligraphy_bg_2 = "classes/chinese/imgs/calligraphy_bg_2.png";
                public static final String calligraphy_bg_3 = "classes/chinese/imgs/calligraphy_bg_3.png";
                public static final String calligraphy_bg_4 = "classes/chinese/imgs/calligraphy_bg_4.png";
                public static final String calligraphy_tab_bg = "classes/chinese/imgs/calligraphy_tab_bg.png";
                public static final String cg_bule_tittle_1 = "classes/chinese/imgs/cg_bule_tittle_1.png";
                public static final String cg_bule_tittle_2 = "classes/chinese/imgs/cg_bule_tittle_2.png";
                public static final String cg_bule_tittle_3 = "classes/chinese/imgs/cg_bule_tittle_3.png";
                public static final String cg_bule_tittle_4 = "classes/chinese/imgs/cg_bule_tittle_4.png";
                public static final String cg_yellow_tittle_1 = "classes/chinese/imgs/cg_yellow_tittle_1.png";
                public static final String cg_yellow_tittle_2 = "classes/chinese/imgs/cg_yellow_tittle_2.png";
                public static final String cg_yellow_tittle_3 = "classes/chinese/imgs/cg_yellow_tittle_3.png";
                public static final String cg_yellow_tittle_4 = "classes/chinese/imgs/cg_yellow_tittle_4.png";
                public static final String rgb4444_bg_cloud = "classes/chinese/imgs/rgb4444_bg_cloud.png";
                public static final String rgb4444_bg_qianjing01 = "classes/chinese/imgs/rgb4444_bg_qianjing01.png";
                public static final String rgb4444_bg_qianjing02 = "classes/chinese/imgs/rgb4444_bg_qianjing02.png";
                public static final String rgb4444_bg_qianjing03 = "classes/chinese/imgs/rgb4444_bg_qianjing03.png";
                public static final String rgb4444_bg_qianjing04 = "classes/chinese/imgs/rgb4444_bg_qianjing04.png";
                public static final String rgb4444_bg_yuanjing01 = "classes/chinese/imgs/rgb4444_bg_yuanjing01.png";
                public static final String rgb4444_bg_yuanjing02 = "classes/chinese/imgs/rgb4444_bg_yuanjing02.png";
                public static final String rgb4444_bg_yuanjing03 = "classes/chinese/imgs/rgb4444_bg_yuanjing03.png";
                public static final String rgb4444_bg_yuanjing04 = "classes/chinese/imgs/rgb4444_bg_yuanjing04.png";
                public static final String rgb565_bg_ludi = "classes/chinese/imgs/rgb565_bg_ludi.png";
                public static final String sinology = "classes/chinese/imgs/sinology.atlas";
            }
        }
        public static final class chineseCommon {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String feiji = "classes/chineseCommon/anims/v3_6_52_1/feiji.json";
                    public static final String qiehuan = "classes/chineseCommon/anims/v3_6_52_1/qiehuan.json";
                }
            }
            public static final class imgs {
                public static final String icon_detail = "classes/chineseCommon/imgs/icon_detail.png";
                public static final String icon_picture_book = "classes/chineseCommon/imgs/icon_picture_book.png";
                public static final String icon_rz_dictionaries = "classes/chineseCommon/imgs/icon_rz_dictionaries.png";
                public static final String options = "classes/chineseCommon/imgs/options.atlas";
                public static final String optionsE = "classes/chineseCommon/imgs/optionsE.atlas";
            }
        }
        public static final class chineseJ {
            public static final class anims {
                public static final String t13_40_1_renshi_hanzi = "classes/chineseJ/anims/t13-40_1_renshi_hanzi.json";
                public static final String t13_40_2_bianzi_bianyin = "classes/chineseJ/anims/t13-40_2_bianzi_bianyin.json";
                public static final String t13_40_5wohui_langdu = "classes/chineseJ/anims/t13-40_5wohui_langdu.json";
            }
            public static final class imgs {
                public static final String ic_page_break_selected = "classes/chineseJ/imgs/ic_page_break_selected.png";
                public static final String ic_page_break_unselected = "classes/chineseJ/imgs/ic_page_break_unselected.png";
                public static final String option = "classes/chineseJ/imgs/option.atlas";
                public static final String rgb4444_bg_cloud = "classes/chineseJ/imgs/rgb4444_bg_cloud.png";
                public static final String rgb4444_bg_qianjing01 = "classes/chineseJ/imgs/rgb4444_bg_qianjing01.png";
                public static final String rgb4444_bg_qianjing02 = "classes/chineseJ/imgs/rgb4444_bg_qianjing02.png";
                public static final String rgb4444_bg_qianjing03 = "classes/chineseJ/imgs/rgb4444_bg_qianjing03.png";
                public static final String rgb4444_bg_qianjing04 = "classes/chineseJ/imgs/rgb4444_bg_qianjing04.png";
                public static final String rgb4444_bg_yuanjing01 = "classes/chineseJ/imgs/rgb4444_bg_yuanjing01.png";
                public static final String rgb4444_bg_yuanjing02 = "classes/chineseJ/imgs/rgb4444_bg_yuanjing02.png";
                public static final String rgb4444_bg_yuanjing03 = "classes/chineseJ/imgs/rgb4444_bg_yuanjing03.png";
                public static final String rgb4444_bg_yuanjing04 = "classes/chineseJ/imgs/rgb4444_bg_yuanjing04.png";
                public static final String sinology = "classes/chineseJ/imgs/sinology.atlas";
                public static final String title = "classes/chineseJ/imgs/title.atlas";
            }
        }
        public static final class common {
            public static final class anims {
                public static final String fufei_a = "classes/common/anims/fufei_a.json";
                public static final String fufei_b = "classes/common/anims/fufei_b.json";
                public static final String gou = "classes/common/anims/gou.json";
                public static final String hu = "classes/common/anims/hu.json";
                public static final String mao = "classes/common/anims/mao.json";
                public static final String tu = "classes/common/anims/tu.json";
            }
            public static final class imgs {
                public static final String app_pop = "classes/common/imgs/app_pop.png";
                public static final String free1 = "classes/common/imgs/free1.png";
                public static final String ic_close = "classes/common/imgs/ic_close.png";
                public static final String ic_download_big = "classes/common/imgs/ic_download_big.png";
                public static final String ic_download_small = "classes/common/imgs/ic_download_small.png";
                public static final String ic_dui_big = "classes/common/imgs/ic_dui_big.png";
                public static final String ic_dui_small = "classes/common/imgs/ic_dui_small.png";
                public static final String ic_lock_big = "classes/common/imgs/ic_lock_big.png";
                public static final String ic_lock_small = "classes/common/imgs/ic_lock_small.png";
                public static final String ic_parents_big = "classes/common/imgs/ic_parents_big.png";
                public static final String ic_parents_small = "classes/common/imgs/ic_parents_small.png";
                public static final String pic_book_close_bottom = "classes/common/imgs/pic_book_close_bottom.png";
                public static final String pic_book_close_cover = "classes/common/imgs/pic_book_close_cover.png";
                public static final String pic_book_open_bottom = "classes/common/imgs/pic_book_open_bottom.png";
                public static final String pic_book_open_cover = "classes/common/imgs/pic_book_open_cover.png";
                public static final String pic_book_open_show = "classes/common/imgs/pic_book_open_show.png";
                public static final String progress_bar_scale = "classes/common/imgs/progress_bar_scale.png";
                public static final String progress_bar_track = "classes/common/imgs/progress_bar_track.png";
            }
            public static final class sound {
                public static final String sfx_bandiaoxialai = "classes/common/sound/sfx_bandiaoxialai.mp3";
                public static final String sfx_button_in = "classes/common/sound/sfx_button_in.mp3";
                public static final String sfx_diaji_ui = "classes/common/sound/sfx_diaji_ui.mp3";
                public static final String sfx_kecheng = "classes/common/sound/sfx_kecheng.mp3";
                public static final String sfx_paizidiaoxialai = "classes/common/sound/sfx_paizidiaoxialai.mp3";
            }
        }
        public static final class ea {
            public static final class imgs {
                public static final String cover_default = "classes/ea/imgs/cover_default.png";
                public static final String ic_select = "classes/ea/imgs/ic_select.png";
                public static final String ic_unselect = "classes/ea/imgs/ic_unselect.png";
                public static final String rgb888_background = "classes/ea/imgs/rgb888_background.png";
                public static final String title = "classes/ea/imgs/title.png";
            }
        }
        public static final class ed {
            public static final class imgs {
                public static final String ed = "classes/ed/imgs/ed.atlas";
                public static final String rgb888_bg = "classes/ed/imgs/rgb888_bg.png";
            }
        }
        public static final class ee {
            public static final class imgs {
                public static final String _11bg = "classes/ee/imgs/11bg.png";
                public static final String _12bg = "classes/ee/imgs/12bg.png";
                public static final String _13 = "classes/ee/imgs/13.png";
                public static final String _13bg = "classes/ee/imgs/13bg.png";
                public static final String _16bg = "classes/ee/imgs/16bg.png";
                public static final String ee = "classes/ee/imgs/ee.atlas";
            }
            public static final class v3_6_52_1 {
                public static final String qimeng = "classes/ee/v3_6_52_1/qimeng.json";
            }
        }
        public static final class enlish {
            public static final String english = "classes/enlish/english.atlas";
            public static final String rgb888_bg1_1 = "classes/enlish/rgb888_bg1_1.png";
            public static final String rgb888_bg1_2 = "classes/enlish/rgb888_bg1_2.png";
            public static final String rgb888_bg1_3 = "classes/enlish/rgb888_bg1_3.png";
            public static final String rgb888_bg1_4 = "classes/enlish/rgb888_bg1_4.png";
            public static final String rgb888_bg1_5 = "classes/enlish/rgb888_bg1_5.png";
            public static final String rgb888_bg1_6 = "classes/enlish/rgb888_bg1_6.png";
            public static final String rgb888_bg1_7 = "classes/enlish/rgb888_bg1_7.png";
            public static final class anims {
                public static final String _13_36_jushiduihua = "classes/enlish/anims/13_36_jushiduihua.json";
                public static final String _13_36_tinggushidanci = "classes/enlish/anims/13_36_tinggushidanci.json";
                public static final String _13_36_zimuduxie = "classes/enlish/anims/13_36_zimuduxie.json";
                public static final String anniu = "classes/enlish/anims/anniu.json";
                public static final String hu = "classes/enlish/anims/hu.json";
                public static final String moshuguan = "classes/enlish/anims/moshuguan.json";
                public static final class v3_6_52_1 {
                    public static final String changge = "classes/enlish/anims/v3_6_52_1/changge.skel";
                    public static final String fuxi = "classes/enlish/anims/v3_6_52_1/fuxi.skel";
                    public static final String gushishu = "classes/enlish/anims/v3_6_52_1/gushishu.skel";
                    public static final String wanyouxi = "classes/enlish/anims/v3_6_52_1/wanyouxi.skel";
                    public static final String xuedanci = "classes/enlish/anims/v3_6_52_1/xuedanci.skel";
                    public static final String xuejushi = "classes/enlish/anims/v3_6_52_1/xuejushi.skel";
                    public static final String zipai = "classes/enlish/anims/v3_6_52_1/zipai.json";
                }
            }
            public static final class imgs {
                public static final String en = "classes/enlish/imgs/en.atlas";
                public static final String english = "classes/enlish/imgs/english.atlas";
                public static final String ic_page_break_selected = "classes/enlish/imgs/ic_page_break_selected.png";
                public static final String ic_page_break_unselected = "classes/enlish/imgs/ic_page_break_unselected.png";
                public static final String icon_detail = "classes/enlish/imgs/icon_detail.png";
                public static final String icon_en_dictionaries = "classes/enlish/imgs/icon_en_dictionaries.png";
                public static final String icon_picture_book = "classes/enlish/imgs/icon_picture_book.png";
                public static final String icon_py_exercise = "classes/enlish/imgs/icon_py_exercise.png";
                public static final String rgb4444_bg_cloud = "classes/enlish/imgs/rgb4444_bg_cloud.png";
                public static final String rgb4444_bg_prospect = "classes/enlish/imgs/rgb4444_bg_prospect.png";
                public static final String rgb4444_bg_scene01 = "classes/enlish/imgs/rgb4444_bg_scene01.png";
                public static final String rgb4444_bg_scene02 = "classes/enlish/imgs/rgb4444_bg_scene02.png";
                public static final String rgb4444_bg_scene03 = "classes/enlish/imgs/rgb4444_bg_scene03.png";
                public static final String rgb4444_bg_scene04 = "classes/enlish/imgs/rgb4444_bg_scene04.png";
                public static final String rgb888_bg_road = "classes/enlish/imgs/rgb888_bg_road.png";
            }
        }
        public static final class fp {
            public static final class imgs {
                public static final String back = "classes/fp/imgs/back.png";
                public static final String ben_zi = "classes/fp/imgs/ben_zi.png";
                public static final String close = "classes/fp/imgs/close.png";
                public static final String ic_eraser = "classes/fp/imgs/ic_eraser.png";
                public static final String ic_paint = "classes/fp/imgs/ic_paint.png";
                public static final String ok = "classes/fp/imgs/ok.png";
                public static final String save = "classes/fp/imgs/save.png";
                public static final String ui_shang = "classes/fp/imgs/ui_shang.png";
                public static final String ui_xia = "classes/fp/imgs/ui_xia.png";
                public static final String ying_yin = "classes/fp/imgs/ying_yin.png";
            }
        }
        public static final class gallery {
            public static final class imgs {
                public static final String bai_ban = "classes/gallery/imgs/bai_ban.png";
                public static final String bg = "classes/gallery/imgs/bg.png";
                public static final String ju_1 = "classes/gallery/imgs/ju_1.png";
                public static final String left = "classes/gallery/imgs/left.png";
                public static final String right = "classes/gallery/imgs/right.png";
                public static final String zuo_jian = "classes/gallery/imgs/zuo_jian.png";
            }
        }
        public static final class gr {
            public static final class imgs {
                public static final String bg = "classes/gr/imgs/bg.png";
                public static final String gr = "classes/gr/imgs/gr.atlas";
                public static final String ic_lock = "classes/gr/imgs/ic_lock.png";
                public static final String ic_shopping_car = "classes/gr/imgs/ic_shopping_car.png";
                public static final String img_qi_meng = "classes/gr/imgs/img_qi_meng.png";
                public static final String img_ren_zi = "classes/gr/imgs/img_ren_zi.png";
                public static final String jingqingqidai = "classes/gr/imgs/jingqingqidai.png";
                public static final String xiazai1 = "classes/gr/imgs/xiazai1.png";
                public static final String xiazai2 = "classes/gr/imgs/xiazai2.png";
                public static final String zhezhao = "classes/gr/imgs/zhezhao.png";
            }
        }
        public static final class hh {
            public static final class imgs {
                public static final String fhh = "classes/hh/imgs/fhh.png";
                public static final String wdzp = "classes/hh/imgs/wdzp.png";
            }
        }
        public static final class hhxt {
            public static final class anims {
                public static final String cat = "classes/hhxt/anims/cat.json";
                public static final String mango = "classes/hhxt/anims/mango.json";
                public static final String opener = "classes/hhxt/anims/opener.json";
                public static final String pear = "classes/hhxt/anims/pear.json";
                public static final String plier = "classes/hhxt/anims/plier.json";
            }
            public static final class imgs {
                public static final String an_niu_ju = "classes/hhxt/imgs/an_niu_ju.png";
                public static final String bai_ban = "classes/hhxt/imgs/bai_ban.png";
                public static final String bg = "classes/hhxt/imgs/bg.png";
                public static final String ju5 = "classes/hhxt/imgs/ju5.png";
                public static final String kuang_1 = "classes/hhxt/imgs/kuang_1.png";
                public static final String kuang_2 = "classes/hhxt/imgs/kuang_2.png";
                public static final String tu_ding = "classes/hhxt/imgs/tu_ding.png";
                public static final String xing_xing1 = "classes/hhxt/imgs/xing_xing1.png";
                public static final String xing_xing2 = "classes/hhxt/imgs/xing_xing2.png";
                public static final String zuo_jian = "classes/hhxt/imgs/zuo_jian.png";
            }
            public static final class lesson1 {
                public static final class imgs {
                }
            }
            public static final class lesson2 {
                public static final class imgs {
                }
            }
            public static final class lesson3 {
                public static final class imgs {
                }
            }
            public static final class lesson4 {
                public static final class imgs {
                }
            }
            public static final class lesson5 {
                public static final class imgs {
                }
            }
        }
        public static final class hz {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String diaopai = "classes/hz/anims/v3_6_52_1/diaopai.skel";
                    public static final String weikaiqi = "classes/hz/anims/v3_6_52_1/weikaiqi.skel";
                }
            }
            public static final class imgs {
                public static final String bg_1 = "classes/hz/imgs/bg_1.png";
                public static final String bg_2 = "classes/hz/imgs/bg_2.png";
                public static final String bg_3 = "classes/hz/imgs/bg_3.png";
            }
        }
        public static final class logic {
            public static final class anims {
                public static final String _12huangchuan = "classes/logic/anims/12huangchuan.json";
                public static final String an4 = "classes/logic/anims/an4.json";
                public static final String anniu = "classes/logic/anims/anniu.json";
                public static final String baoshi = "classes/logic/anims/baoshi.json";
                public static final String ft = "classes/logic/anims/ft.json";
                public static final String gaoai_jqr = "classes/logic/anims/gaoai_jqr.json";
                public static final String ic30_3zuqiu = "classes/logic/anims/ic30_3zuqiu.json";
                public static final String ic31_1jimu = "classes/logic/anims/ic31_1jimu.json";
                public static final String ic32_3shaiche = "classes/logic/anims/ic32_3shaiche.json";
                public static final String ic33_1shuzisuo = "classes/logic/anims/ic33_1shuzisuo.json";
                public static final String ic33_2chaihongta = "classes/logic/anims/ic33_2chaihongta.json";
                public static final String ic33_3mofang = "classes/logic/anims/ic33_3mofang.json";
                public static final String ic35_3duobi = "classes/logic/anims/ic35_3duobi.json";
                public static final String ic36_dianliang = "classes/logic/anims/ic36_dianliang.json";
                public static final String ic_10_2 = "classes/logic/anims/ic_10_2.json";
                public static final String ic_12_1 = "classes/logic/anims/ic_12_1.json";
                public static final String ic_13_1 = "classes/logic/anims/ic_13_1.json";
                public static final String ic_13_3 = "classes/logic/anims/ic_13_3.json";
                public static final String ic_15_2 = "classes/logic/anims/ic_15_2.json";
                public static final String ic_18_3 = "classes/logic/anims/ic_18_3.json";
                public static final String ic_20_1 = "classes/logic/anims/ic_20_1.json";
                public static final String ic_20_2 = "classes/logic/anims/ic_20_2.json";
                public static final String ic_21_3 = "classes/logic/anims/ic_21_3.json";
                public static final String ic_23_2 = "classes/logic/anims/ic_23_2.json";
                public static final String ic_23_3 = "classes/logic/anims/ic_23_3.json";
                public static final String ic_24_2 = "classes/logic/anims/ic_24_2.json";
                public static final String ic_26_1 = "classes/logic/anims/ic_26_1.json";
                public static final String ic_26_3 = "classes/logic/anims/ic_26_3.json";
                public static final String ic_28_1 = "classes/logic/anims/ic_28_1.json";
                public static final String ic_29_2 = "classes/logic/anims/ic_29_2.json";
                public static final String ic_30_1 = "classes/logic/anims/ic_30_1.json";
                public static final String ic_30_2 = "classes/logic/anims/ic_30_2.json";
                public static final String ic_35_2 = "classes/logic/anims/ic_35_2.json";
                public static final String jinjie_xl = "classes/logic/anims/jinjie_xl.json";
                public static final String jiqi_006_yc = "classes/logic/anims/jiqi_006_yc.json";
                public static final String lj_fangdj = "classes/logic/anims/lj_fangdj.json";
                public static final String lj_fx = "classes/logic/anims/lj_fx.json";
                public static final String lj_xiangz = "classes/logic/anims/lj_xiangz.json";
                public static final String mao = "classes/logic/anims/mao.json";
                public static final String mi_gong = "classes/logic/anims/mi_gong.json";
                public static final String pinyp = "classes/logic/anims/pinyp.json";
                public static final String shiz = "classes/logic/anims/shiz.json";
                public static final String tup = "classes/logic/anims/tup.json";
                public static final String tux_jqr = "classes/logic/anims/tux_jqr.json";
                public static final String xuanz_mm = "classes/logic/anims/xuanz_mm.json";
                public static final String zuzh_xns = "classes/logic/anims/zuzh_xns.json";
            }
            public static final class imgs {
                public static final String ic_option_lo = "classes/logic/imgs/ic_option_lo.atlas";
                public static final String lo_content = "classes/logic/imgs/lo_content.atlas";
                public static final String lo_title = "classes/logic/imgs/lo_title.atlas";
                public static final String logic = "classes/logic/imgs/logic.atlas";
                public static final String rgb888_bg1_1 = "classes/logic/imgs/rgb888_bg1_1.png";
                public static final String rgb888_bg1_2 = "classes/logic/imgs/rgb888_bg1_2.png";
                public static final String rgb888_bg1_3 = "classes/logic/imgs/rgb888_bg1_3.png";
                public static final String rgb888_bg1_4 = "classes/logic/imgs/rgb888_bg1_4.png";
                public static final String rgb888_bg1_5 = "classes/logic/imgs/rgb888_bg1_5.png";
                public static final String rgb888_bg1_6 = "classes/logic/imgs/rgb888_bg1_6.png";
                public static final String rgb888_bg1_7 = "classes/logic/imgs/rgb888_bg1_7.png";
                public static final class bg {
                    public static final String bg_01 = "classes/logic/imgs/bg/bg_01.png";
                    public static final String bg_02 = "classes/logic/imgs/bg/bg_02.png";
                    public static final String bg_03 = "classes/logic/imgs/bg/bg_03.png";
                    public static final String bg_04 = "classes/logic/imgs/bg/bg_04.png";
                    public static final String bg_cloud = "classes/logic/imgs/bg/bg_cloud.png";
                    public static final String bg_road = "classes/logic/imgs/bg/bg_road.png";
                    public static final String bg_sky = "classes/logic/imgs/bg/bg_sky.png";
                }
            }
        }
        public static final class math {
            public static final class anims {
                public static final String L10ch1ch3 = "classes/math/anims/L10ch1ch3.json";
                public static final String L10ch2L12ch3 = "classes/math/anims/L10ch2L12ch3.json";
                public static final String L11L30Lch1L19L26ch2 = "classes/math/anims/L11L30Lch1L19L26ch2.json";
                public static final String L11ch3L33ch1 = "classes/math/anims/L11ch3L33ch1.json";
                public static final String L12ch1ch2 = "classes/math/anims/L12ch1ch2.json";
                public static final String L14ch1ch2 = "classes/math/anims/L14ch1ch2.json";
                public static final String L15ch2 = "classes/math/anims/L15ch2.json";
                public static final String L16L26ch1 = "classes/math/anims/L16L26ch1.json";
                public static final String L16ch2ch3 = "classes/math/anims/L16ch2ch3.json";
                public static final String L17ch2 = "classes/math/anims/L17ch2.json";
                public static final String L18ch1 = "classes/math/anims/L18ch1.json";
                public static final String L18ch2 = "classes/math/anims/L18ch2.json";
                public static final String L1L2L3L4L5L6ch1 = "classes/math/anims/L1L2L3L4L5L6ch1.json";
                public static final String L1L3ch3 = "classes/math/anims/L1L3ch3.json";
                public static final String L1ch2ch5 = "classes/math/anims/L1ch2ch5.json";
                public static final String L1ch4L5ch2 = "classes/math/anims/L1ch4L5ch2.json";
                public static final String L20ch1L27ch1L28ch1L34ch2L35ch3 = "classes/math/anims/L20ch1L27ch1L28ch1L34ch2L35ch3.json";
                public static final String L21ch1L27ch2L28ch2L34ch3 = "classes/math/anims/L21ch1L27ch2L28ch2L34ch3.json";
                public static final String L21ch2L23ch2L27ch3L34ch1L36ch2 = "classes/math/anims/L21ch2L23ch2L27ch3L34ch1L36ch2.json";
                public static final String L21ch3 = "classes/math/anims/L21ch3.json";
                public static final String L23ch1 = "classes/math/anims/L23ch1.json";
                public static final String L24ch2 = "classes/math/anims/L24ch2.json";
                public static final String L25L29L31L35ch2L24ch3 = "classes/math/anims/L25L29L31L35ch2L24ch3.json";
                public static final String L25ch3L35ch1 = "classes/math/anims/L25ch3L35ch1.json";
                public static final String L28L33ch3 = "classes/math/anims/L28L33ch3.json";
                public static final String L29ch1 = "classes/math/anims/L29ch1.json";
                public static final String L29ch3 = "classes/math/anims/L29ch3.json";
                public static final String L2L4ch3 = "classes/math/anims/L2L4ch3.json";
                public static final String L2L4ch4 = "classes/math/anims/L2L4ch4.json";
                public static final String L2ch2 = "classes/math/anims/L2ch2.json";
                public static final String L2ch5L3ch5L5ch4 = "classes/math/anims/L2ch5L3ch5L5ch4.json";
                public static final String L30ch2 = "classes/math/anims/L30ch2.json";
                public static final String L31ch1 = "classes/math/anims/L31ch1.json";
                public static final String L31ch3 = "classes/math/anims/L31ch3.json";
                public static final String L33ch2 = "classes/math/anims/L33ch2.json";
                public static final String L36ch3 = "classes/math/anims/L36ch3.json";
                public static final String L3ch2ch4 = "classes/math/anims/L3ch2ch4.json";
                public static final String L4ch2 = "classes/math/anims/L4ch2.json";
                public static final String L5ch3 = "classes/math/anims/L5ch3.json";
                public static final String L6ch2ch3L26ch3 = "classes/math/anims/L6ch2ch3L26ch3.json";
                public static final String L7L20ch2L9L13L15L17L19L36ch1L30ch3 = "classes/math/anims/L7L20ch2L9L13L15L17L19L36ch1L30ch3.json";
                public static final String L7L9L20L22ch3 = "classes/math/anims/L7L9L20L22ch3.json";
                public static final String L7ch1L15L18L19ch3L11L13L22ch2 = "classes/math/anims/L7ch1L15L18L19ch3L11L13L22ch2.json";
                public static final String L8ch1ch2 = "classes/math/anims/L8ch1ch2.json";
                public static final String L8ch3L32ch2 = "classes/math/anims/L8ch3L32ch2.json";
                public static final String L9ch2L13L14L17ch3 = "classes/math/anims/L9ch2L13L14L17ch3.json";
                public static final String _22ch124ch125ch123ch3 = "classes/math/anims/22ch124ch125ch123ch3.json";
                public static final String _32ch1ch3 = "classes/math/anims/32ch1ch3.json";
                public static final String anniu = "classes/math/anims/anniu.json";
                public static final String pao = "classes/math/anims/pao.json";
                public static final String qiche1 = "classes/math/anims/qiche1.json";
            }
            public static final class imgs {
                public static final String content = "classes/math/imgs/content.atlas";
                public static final String ic_page_break_selected = "classes/math/imgs/ic_page_break_selected.png";
                public static final String ic_page_break_unselected = "classes/math/imgs/ic_page_break_unselected.png";
                public static final String math = "classes/math/imgs/math.atlas";
                public static final String math_png = "classes/math/imgs/math.png";
                public static final String option = "classes/math/imgs/option.atlas";
                public static final String rgb4444_ma_bg_qianjing01 = "classes/math/imgs/rgb4444_ma_bg_qianjing01.png";
                public static final String rgb4444_ma_bg_qianjing02 = "classes/math/imgs/rgb4444_ma_bg_qianjing02.png";
                public static final String rgb4444_ma_bg_qianjing03 = "classes/math/imgs/rgb4444_ma_bg_qianjing03.png";
                public static final String rgb4444_ma_bg_qianjing04 = "classes/math/imgs/rgb4444_ma_bg_qianjing04.png";
                public static final String rgb4444_ma_bg_yuanjing01 = "classes/math/imgs/rgb4444_ma_bg_yuanjing01.png";
                public static final String rgb4444_ma_bg_yuanjing02 = "classes/math/imgs/rgb4444_ma_bg_yuanjing02.png";
                public static final String rgb4444_ma_bg_yuanjing03 = "classes/math/imgs/rgb4444_ma_bg_yuanjing03.png";
                public static final String rgb4444_ma_bg_yuanjing04 = "classes/math/imgs/rgb4444_ma_bg_yuanjing04.png";
                public static final String rgb888_bg1_1 = "classes/math/imgs/rgb888_bg1_1.png";
                public static final String rgb888_bg1_2 = "classes/math/imgs/rgb888_bg1_2.png";
                public static final String rgb888_bg1_3 = "classes/math/imgs/rgb888_bg1_3.png";
                public static final String rgb888_bg1_4 = "classes/math/imgs/rgb888_bg1_4.png";
                public static final String rgb888_bg1_5 = "classes/math/imgs/rgb888_bg1_5.png";
                public static final String rgb888_bg1_6 = "classes/math/imgs/rgb888_bg1_6.png";
                public static final String rgb888_bg1_7 = "classes/math/imgs/rgb888_bg1_7.png";
                public static final String rgb888_ma_ludi_1_3 = "classes/math/imgs/rgb888_ma_ludi_1_3.png";
                public static final String rgb888_ma_ludi_4_36 = "classes/math/imgs/rgb888_ma_ludi_4_36.png";
                public static final String title = "classes/math/imgs/title.atlas";
            }
        }
        public static final class mz {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String bioatizi = "classes/mz/anims/v3_6_52_1/bioatizi.skel";
                    public static final String diaopai = "classes/mz/anims/v3_6_52_1/diaopai.skel";
                }
            }
            public static final class imgs {
                public static final String bg = "classes/mz/imgs/bg.png";
                public static final String bg104 = "classes/mz/imgs/bg104.png";
                public static final String bg54_58 = "classes/mz/imgs/bg54_58.png";
                public static final String bg59_63 = "classes/mz/imgs/bg59_63.png";
                public static final String bg64_68 = "classes/mz/imgs/bg64_68.png";
                public static final String bg69_73 = "classes/mz/imgs/bg69_73.png";
                public static final String bg74_78 = "classes/mz/imgs/bg74_78.png";
                public static final String bg79_83 = "classes/mz/imgs/bg79_83.png";
                public static final String bg84_88 = "classes/mz/imgs/bg84_88.png";
                public static final String bg89_93 = "classes/mz/imgs/bg89_93.png";
                public static final String bg94_98 = "classes/mz/imgs/bg94_98.png";
                public static final String bg99_103 = "classes/mz/imgs/bg99_103.png";
                public static final String bg_qian53 = "classes/mz/imgs/bg_qian53.png";
                public static final String bg_qian54_58 = "classes/mz/imgs/bg_qian54_58.png";
                public static final String bg_qian59_63 = "classes/mz/imgs/bg_qian59_63.png";
                public static final String bg_qian84_88 = "classes/mz/imgs/bg_qian84_88.png";
                public static final String bg_qian94_98 = "classes/mz/imgs/bg_qian94_98.png";
                public static final String lan = "classes/mz/imgs/lan.png";
            }
        }
        public static final class other {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String BGdongxiao1 = "classes/other/anims/v3_6_52_1/BGdongxiao1.json";
                    public static final String yun = "classes/other/anims/v3_6_52_1/yun.json";
                    public static final String zhuangtai = "classes/other/anims/v3_6_52_1/zhuangtai.json";
                    public static final class zhuangtai2 {
                        public static final String zhuangtai = "classes/other/anims/v3_6_52_1/zhuangtai2/zhuangtai.json";
                    }
                }
            }
            public static final class imgs {
                public static final String book_classify_more = "classes/other/imgs/book_classify_more.png";
                public static final String btn_details = "classes/other/imgs/btn_details.png";
                public static final String btn_shiwan = "classes/other/imgs/btn_shiwan.png";
                public static final String cartoon_sidebar_arrow1 = "classes/other/imgs/cartoon_sidebar_arrow1.png";
                public static final String cartoon_sidebar_arrow2 = "classes/other/imgs/cartoon_sidebar_arrow2.png";
                public static final String loading = "classes/other/imgs/loading.atlas";
                public static final String loading_circle = "classes/other/imgs/loading_circle.png";
                public static final String music_ic_lock = "classes/other/imgs/music_ic_lock.png";
                public static final String music_ic_playing = "classes/other/imgs/music_ic_playing.png";
                public static final String music_list_tv = "classes/other/imgs/music_list_tv.png";
                public static final String music_sidebar_sel_bg03 = "classes/other/imgs/music_sidebar_sel_bg03.png";
                public static final String music_sidebar_unsel_bg03 = "classes/other/imgs/music_sidebar_unsel_bg03.png";
                public static final String pop_bg1 = "classes/other/imgs/pop_bg1.png";
                public static final String pop_content_bg1 = "classes/other/imgs/pop_content_bg1.png";
                public static final String pop_content_bg2 = "classes/other/imgs/pop_content_bg2.png";
                public static final String pop_content_bg3 = "classes/other/imgs/pop_content_bg3.png";
                public static final String pop_content_bg4 = "classes/other/imgs/pop_content_bg4.png";
                public static final String pop_content_bg5 = "classes/other/imgs/pop_content_bg5.png";
                public static final String pop_content_presentation = "classes/other/imgs/pop_content_presentation.png";
                public static final String rgb888_background_01 = "classes/other/imgs/rgb888_background_01.png";
                public static final String rgb888_background_02 = "classes/other/imgs/rgb888_background_02.png";
                public static final String sidebar = "classes/other/imgs/sidebar.atlas";
                public static final String sidebar_sel_bg3 = "classes/other/imgs/sidebar_sel_bg3.png";
                public static final String sidebar_unsel_bg3 = "classes/other/imgs/sidebar_unsel_bg3.png";
                public static final String story_bg_control_ = "classes/other/imgs/story_bg_control_.png";
                public static final String story_bg_time = "classes/other/imgs/story_bg_time.png";
                public static final String story_ic_arrow = "classes/other/imgs/story_ic_arrow.png";
                public static final String story_ic_arrow2 = "classes/other/imgs/story_ic_arrow2.png";
                public static final String story_ic_circulation = "classes/other/imgs/story_ic_circulation.png";
                public static final String story_ic_clock = "classes/other/imgs/story_ic_clock.png";
                public static final String story_ic_download = "classes/other/imgs/story_ic_download.png";
                public static final String story_ic_download_have = "classes/other/imgs/story_ic_download_have.png";
                public static final String story_ic_download_have_orange = "classes/other/imgs/story_ic_download_have_orange.png";
                public static final String story_ic_next = "classes/other/imgs/story_ic_next.png";
                public static final String story_ic_one = "classes/other/imgs/story_ic_one.png";
                public static final String story_ic_order = "classes/other/imgs/story_ic_order.png";
                public static final String story_ic_pause = "classes/other/imgs/story_ic_pause.png";
                public static final String story_ic_pause_orange = "classes/other/imgs/story_ic_pause_orange.png";
                public static final String story_ic_play = "classes/other/imgs/story_ic_play.png";
                public static final String story_ic_play_orange = "classes/other/imgs/story_ic_play_orange.png";
                public static final String story_ic_previous = "classes/other/imgs/story_ic_previous.png";
                public static final String story_ic_random = "classes/other/imgs/story_ic_random.png";
                public static final String story_list_bg = "classes/other/imgs/story_list_bg.png";
                public static final String story_list_cover_bg = "classes/other/imgs/story_list_cover_bg.png";
                public static final String story_list_line_sel = "classes/other/imgs/story_list_line_sel.png";
                public static final String story_play_cover_projection_1 = "classes/other/imgs/story_play_cover_projection_1.png";
                public static final String story_play_default = "classes/other/imgs/story_play_default.png";
                public static final String story_play_progress_bar = "classes/other/imgs/story_play_progress_bar.png";
                public static final String story_play_progress_bar_orange = "classes/other/imgs/story_play_progress_bar_orange.png";
                public static final String story_play_progress_bg = "classes/other/imgs/story_play_progress_bg.png";
                public static final String story_play_progress_bg_orange = "classes/other/imgs/story_play_progress_bg_orange.png";
                public static final String story_play_progress_point = "classes/other/imgs/story_play_progress_point.png";
                public static final String story_play_progress_point_orange = "classes/other/imgs/story_play_progress_point_orange.png";
                public static final String story_sidebar_sel_line = "classes/other/imgs/story_sidebar_sel_line.png";
                public static final String superscript_class_big = "classes/other/imgs/superscript_class_big.png";
                public static final String superscript_class_small = "classes/other/imgs/superscript_class_small.png";
                public static final String superscript_free_big = "classes/other/imgs/superscript_free_big.png";
                public static final String superscript_free_small = "classes/other/imgs/superscript_free_small.png";
                public static final String superscript_hot_big = "classes/other/imgs/superscript_hot_big.png";
                public static final String superscript_hot_small = "classes/other/imgs/superscript_hot_small.png";
                public static final String superscript_time_big = "classes/other/imgs/superscript_time_big.png";
                public static final String superscript_time_small = "classes/other/imgs/superscript_time_small.png";
                public static final String tab_ic_parent = "classes/other/imgs/tab_ic_parent.png";
                public static final String tab_sel_bg = "classes/other/imgs/tab_sel_bg.png";
                public static final String yellow_sidebar_btn_pack = "classes/other/imgs/yellow_sidebar_btn_pack.png";
                public static final String yellow_sidebar_btn_unfold = "classes/other/imgs/yellow_sidebar_btn_unfold.png";
            }
        }
        public static final class phonics {
            public static final class imgs {
                public static final String Englih_1 = "classes/phonics/imgs/Englih_1.png";
                public static final String gou_1 = "classes/phonics/imgs/gou_1.png";
                public static final String kuang_1 = "classes/phonics/imgs/kuang_1.png";
                public static final String qd_1 = "classes/phonics/imgs/qd_1.png";
                public static final String qx_1 = "classes/phonics/imgs/qx_1.png";
                public static final String rgb565_bj = "classes/phonics/imgs/rgb565_bj.png";
                public static final String rgb565_bj2 = "classes/phonics/imgs/rgb565_bj2.png";
                public static final String test = "classes/phonics/imgs/test.png";
                public static final String zhongwen_1 = "classes/phonics/imgs/zhongwen_1.png";
                public static final String zyqh_1 = "classes/phonics/imgs/zyqh_1.png";
            }
        }
        public static final class pinyin {
            public static final class anims {
                public static final String zhimu = "classes/pinyin/anims/zhimu.json";
            }
            public static final class imgs {
                public static final String bg_cloud = "classes/pinyin/imgs/bg_cloud.png";
                public static final String bg_grass = "classes/pinyin/imgs/bg_grass.png";
                public static final String bg_land = "classes/pinyin/imgs/bg_land.png";
                public static final String button_choose = "classes/pinyin/imgs/button_choose.png";
                public static final String button_close = "classes/pinyin/imgs/button_close.png";
                public static final String button_o_setting = "classes/pinyin/imgs/button_o_setting.png";
                public static final String bym_sel = "classes/pinyin/imgs/bym_sel.png";
                public static final String bym_unsel = "classes/pinyin/imgs/bym_unsel.png";
                public static final String cg_lock_blue = "classes/pinyin/imgs/cg_lock_blue.png";
                public static final String cg_lock_green = "classes/pinyin/imgs/cg_lock_green.png";
                public static final String cg_lock_red = "classes/pinyin/imgs/cg_lock_red.png";
                public static final String cg_lock_yellow = "classes/pinyin/imgs/cg_lock_yellow.png";
                public static final String choice_box = "classes/pinyin/imgs/choice_box.png";
                public static final String dym_sel = "classes/pinyin/imgs/dym_sel.png";
                public static final String dym_unsel = "classes/pinyin/imgs/dym_unsel.png";
                public static final String fym_sel = "classes/pinyin/imgs/fym_sel.png";
                public static final String fym_unsel = "classes/pinyin/imgs/fym_unsel.png";
                public static final String ic_fuxi = "classes/pinyin/imgs/ic_fuxi.png";
                public static final String ic_location = "classes/pinyin/imgs/ic_location.png";
                public static final String ic_lock_big = "classes/pinyin/imgs/ic_lock_big.png";
                public static final String ic_page_break_selected = "classes/pinyin/imgs/ic_page_break_selected.png";
                public static final String ic_page_break_unselected = "classes/pinyin/imgs/ic_page_break_unselected.png";
                public static final String ic_shopping_cart_big = "classes/pinyin/imgs/ic_shopping_cart_big.png";
                public static final String icon_detail = "classes/pinyin/imgs/icon_detail.png";
                public static final String icon_py_dictionaries = "classes/pinyin/imgs/icon_py_dictionaries.png";
                public static final String icon_py_video = "classes/pinyin/imgs/icon_py_video.png";
                public static final String o_setting_board_bg = "classes/pinyin/imgs/o_setting_board_bg.png";
                public static final String option = "classes/pinyin/imgs/option.atlas";
                public static final String pan = "classes/pinyin/imgs/pan.png";
                public static final String pic_table_first_3 = "classes/pinyin/imgs/pic_table_first_3.png";
                public static final String pic_table_first_4 = "classes/pinyin/imgs/pic_table_first_4.png";
                public static final String pic_table_first_5 = "classes/pinyin/imgs/pic_table_first_5.png";
                public static final String pic_table_fourth_4 = "classes/pinyin/imgs/pic_table_fourth_4.png";
                public static final String pic_table_fourth_5 = "classes/pinyin/imgs/pic_table_fourth_5.png";
                public static final String pic_table_second_4 = "classes/pinyin/imgs/pic_table_second_4.png";
                public static final String pic_table_second_5 = "classes/pinyin/imgs/pic_table_second_5.png";
                public static final String pic_table_third_4 = "classes/pinyin/imgs/pic_table_third_4.png";
                public static final String pinyin = "classes/pinyin/imgs/pinyin.atlas";
                public static final String pinyin_background = "classes/pinyin/imgs/pinyin_background.png";
                public static final String pinyin_tab_bg = "classes/pinyin/imgs/pinyin_tab_bg.png";
                public static final String progress_bar_scale = "classes/pinyin/imgs/progress_bar_scale.png";
                public static final String progress_bar_track = "classes/pinyin/imgs/progress_bar_track.png";
                public static final String py = "classes/pinyin/imgs/py.atlas";
                public static final String sm_sel = "classes/pinyin/imgs/sm_sel.png";
                public static final String sm_unsel = "classes/pinyin/imgs/sm_unsel.png";
                public static final String ui_lock = "classes/pinyin/imgs/ui_lock.png";
                public static final String word_first = "classes/pinyin/imgs/word_first.png";
                public static final String word_sec = "classes/pinyin/imgs/word_sec.png";
                public static final String ztrd_sel = "classes/pinyin/imgs/ztrd_sel.png";
                public static final String ztrd_unsel = "classes/pinyin/imgs/ztrd_unsel.png";
            }
            public static final class sound {
                public static final String sfx_button_in = "classes/pinyin/sound/sfx_button_in.mp3";
                public static final String sfx_paizidiaoxialai = "classes/pinyin/sound/sfx_paizidiaoxialai.mp3";
            }
        }
        public static final class pz {
            public static final String table = "classes/pz/table.txt";
            public static final class imgs {
                public static final String baocun = "classes/pz/imgs/baocun.png";
                public static final String bg2 = "classes/pz/imgs/bg2.png";
                public static final String bg3 = "classes/pz/imgs/bg3.png";
                public static final String bj = "classes/pz/imgs/bj.png";
                public static final String cha = "classes/pz/imgs/cha.png";
                public static final String delete_content = "classes/pz/imgs/delete_content.png";
                public static final String delete_no = "classes/pz/imgs/delete_no.png";
                public static final String delete_title = "classes/pz/imgs/delete_title.png";
                public static final String delete_yes = "classes/pz/imgs/delete_yes.png";
                public static final String h = "classes/pz/imgs/h.fnt";
                public static final String kuang_2 = "classes/pz/imgs/kuang_2.png";
                public static final String kuang_dui = "classes/pz/imgs/kuang_dui.png";
                public static final String pz = "classes/pz/imgs/pz.atlas";
                public static final String shu = "classes/pz/imgs/shu.png";
                public static final String t = "classes/pz/imgs/t.fnt";
                public static final String title_zdysx = "classes/pz/imgs/title_zdysx.png";
                public static final String w = "classes/pz/imgs/w.fnt";
                public static final String xiexian = "classes/pz/imgs/xiexian.png";
                public static final String yishuxie = "classes/pz/imgs/yishuxie.png";
                public static final String you = "classes/pz/imgs/you.png";
                public static final String zidingyi = "classes/pz/imgs/zidingyi.png";
            }
        }
        public static final class sinology {
            public static final class anims {
                public static final String anniu = "classes/sinology/anims/anniu.json";
            }
            public static final class imgs {
                public static final String rgb888_bg1_1 = "classes/sinology/imgs/rgb888_bg1_1.png";
                public static final String rgb888_bg1_2 = "classes/sinology/imgs/rgb888_bg1_2.png";
                public static final String rgb888_bg1_3 = "classes/sinology/imgs/rgb888_bg1_3.png";
                public static final String rgb888_bg1_4 = "classes/sinology/imgs/rgb888_bg1_4.png";
                public static final String rgb888_bg1_5 = "classes/sinology/imgs/rgb888_bg1_5.png";
                public static final String rgb888_bg1_6 = "classes/sinology/imgs/rgb888_bg1_6.png";
                public static final String rgb888_bg1_7 = "classes/sinology/imgs/rgb888_bg1_7.png";
                public static final String sinology = "classes/sinology/imgs/sinology.atlas";
            }
        }
        public static final class song {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String china = "classes/song/anims/v3_6_52_1/china.json";
                    public static final String english = "classes/song/anims/v3_6_52_1/english.json";
                }
            }
        }
        public static final class story {
            public static final class imgs {
                public static final String enlightenment_read = "classes/story/imgs/enlightenment_read.png";
                public static final String interesting_read = "classes/story/imgs/interesting_read.png";
                public static final String parents_children_book = "classes/story/imgs/parents_children_book.png";
                public static final String read_picture_book = "classes/story/imgs/read_picture_book.png";
            }
        }
        public static final class sz {
            public static final class anims {
                public static final String anniu = "classes/sz/anims/anniu.json";
            }
            public static final class imgs {
                public static final String math = "classes/sz/imgs/math.atlas";
                public static final String rgb565_bj = "classes/sz/imgs/rgb565_bj.png";
            }
        }
        public static final class videos {
            public static final String bitmapfont = "classes/videos/bitmapfont.fnt";
            public static final String rgb888_bg_CH = "classes/videos/rgb888_bg_CH.png";
            public static final String rgb888_bg_EG = "classes/videos/rgb888_bg_EG.png";
            public static final String video = "classes/videos/video.atlas";
        }
        public static final class wk {
            public static final class anims {
                public static final String abcmiaomo = "classes/wk/anims/abcmiaomo.json";
                public static final String dao = "classes/wk/anims/dao.json";
                public static final String feiji = "classes/wk/anims/feiji.json";
                public static final String huihua = "classes/wk/anims/huihua.json";
                public static final String miaohong = "classes/wk/anims/miaohong.json";
                public static final String qianting = "classes/wk/anims/qianting.json";
                public static final String shuziMH = "classes/wk/anims/shuziMH.json";
                public static final String whale = "classes/wk/anims/whale.json";
            }
            public static final class imgs {
                public static final String background = "classes/wk/imgs/background.png";
                public static final String ic_download = "classes/wk/imgs/ic_download.png";
                public static final String ic_pop_close = "classes/wk/imgs/ic_pop_close.png";
                public static final String ic_rouyu = "classes/wk/imgs/ic_rouyu.png";
                public static final String ic_skip = "classes/wk/imgs/ic_skip.png";
                public static final String rgb888_ry_synopsis = "classes/wk/imgs/rgb888_ry_synopsis.png";
            }
        }
        public static final class wm {
            public static final class imgs {
                public static final String an_niu_fan_hui = "classes/wm/imgs/an_niu_fan_hui.png";
                public static final String shu_gang = "classes/wm/imgs/shu_gang.png";
            }
        }
        public static final class write {
            public static final class anims {
                public static final String XZhuodeguang = "classes/write/anims/XZhuodeguang.json";
                public static final String anniu = "classes/write/anims/anniu.json";
                public static final String xunzhang = "classes/write/anims/xunzhang.json";
            }
            public static final class imgs {
                public static final String bg_medal_condition = "classes/write/imgs/bg_medal_condition.png";
                public static final String bg_user_blue = "classes/write/imgs/bg_user_blue.png";
                public static final String bg_user_challenge = "classes/write/imgs/bg_user_challenge.png";
                public static final String bg_user_pop = "classes/write/imgs/bg_user_pop.png";
                public static final String bg_xz_user = "classes/write/imgs/bg_xz_user.png";
                public static final String btn_exit = "classes/write/imgs/btn_exit.png";
                public static final String btn_medal_checked = "classes/write/imgs/btn_medal_checked.png";
                public static final String btn_medal_unchecked = "classes/write/imgs/btn_medal_unchecked.png";
                public static final String btn_user_checked = "classes/write/imgs/btn_user_checked.png";
                public static final String btn_user_unchecked = "classes/write/imgs/btn_user_unchecked.png";
                public static final String ic_connect_no = "classes/write/imgs/ic_connect_no.png";
                public static final String ic_connect_yes = "classes/write/imgs/ic_connect_yes.png";
                public static final String ic_medal_next = "classes/write/imgs/ic_medal_next.png";
                public static final String ic_medal_previous = "classes/write/imgs/ic_medal_previous.png";
                public static final String img_maimai_header = "classes/write/imgs/img_maimai_header.png";
                public static final String img_medal_00_small = "classes/write/imgs/img_medal_00_small.png";
                public static final String img_medal_01 = "classes/write/imgs/img_medal_01.png";
                public static final String img_medal_01_no = "classes/write/imgs/img_medal_01_no.png";
                public static final String img_medal_02 = "classes/write/imgs/img_medal_02.png";
                public static final String img_medal_02_no = "classes/write/imgs/img_medal_02_no.png";
                public static final String img_medal_03 = "classes/write/imgs/img_medal_03.png";
                public static final String img_medal_03_no = "classes/write/imgs/img_medal_03_no.png";
                public static final String img_medal_04 = "classes/write/imgs/img_medal_04.png";
                public static final String img_medal_04_no = "classes/write/imgs/img_medal_04_no.png";
                public static final String img_medal_05 = "classes/write/imgs/img_medal_05.png";
                public static final String img_medal_05_no = "classes/write/imgs/img_medal_05_no.png";
                public static final String img_medal_06 = "classes/write/imgs/img_medal_06.png";
                public static final String img_medal_06_no = "classes/write/imgs/img_medal_06_no.png";
                public static final String img_medal_07 = "classes/write/imgs/img_medal_07.png";
                public static final String img_medal_07_no = "classes/write/imgs/img_medal_07_no.png";
                public static final String img_medal_08 = "classes/write/imgs/img_medal_08.png";
                public static final String img_medal_08_no = "classes/write/imgs/img_medal_08_no.png";
                public static final String img_medal_09 = "classes/write/imgs/img_medal_09.png";
                public static final String img_medal_09_no = "classes/write/imgs/img_medal_09_no.png";
                public static final String img_medal_10 = "classes/write/imgs/img_medal_10.png";
                public static final String img_medal_10_no = "classes/write/imgs/img_medal_10_no.png";
                public static final String img_medal_condition_01 = "classes/write/imgs/img_medal_condition_01.png";
                public static final String img_medal_condition_02 = "classes/write/imgs/img_medal_condition_02.png";
                public static final String img_medal_condition_03 = "classes/write/imgs/img_medal_condition_03.png";
                public static final String img_medal_condition_04 = "classes/write/imgs/img_medal_condition_04.png";
                public static final String img_medal_condition_05 = "classes/write/imgs/img_medal_condition_05.png";
                public static final String img_medal_condition_06 = "classes/write/imgs/img_medal_condition_06.png";
                public static final String img_medal_condition_07 = "classes/write/imgs/img_medal_condition_07.png";
                public static final String img_medal_condition_08 = "classes/write/imgs/img_medal_condition_08.png";
                public static final String img_medal_condition_09 = "classes/write/imgs/img_medal_condition_09.png";
                public static final String img_medal_condition_10 = "classes/write/imgs/img_medal_condition_10.png";
                public static final String img_user_maimai = "classes/write/imgs/img_user_maimai.png";
                public static final String lianzi = "classes/write/imgs/lianzi.png";
                public static final String math = "classes/write/imgs/math.atlas";
            }
        }
        public static final class zm {
            public static final class anims {
                public static final String anniu = "classes/zm/anims/anniu.json";
            }
            public static final class imgs {
                public static final String math = "classes/zm/imgs/math.atlas";
                public static final String rgb888_bj_1 = "classes/zm/imgs/rgb888_bj_1.png";
                public static final String rgb888_bj_2 = "classes/zm/imgs/rgb888_bj_2.png";
            }
        }
    }
    public static final class common {
        public static final String bg_tips_green = "common/bg_tips_green.png";
        public static final String bg_tips_white = "common/bg_tips_white.png";
        public static final String button_tips_determine = "common/button_tips_determine.png";
        public static final String common = "common/common.dex";
        public static final String ic_loading = "common/ic_loading.png";
        public static final String ic_progress = "common/ic_progress.png";
        public static final String ic_tips_back = "common/ic_tips_back.png";
        public static final String poptips = "common/poptips.atlas";
    }
    public static final class loading {
        public static final class anim {
            public static final String dache_01052 = "loading/anim/dache_01052.json";
            public static final String loading_zm = "loading/anim/loading_zm.json";
            public static final String mai = "loading/anim/mai.json";
            public static final String maoche052 = "loading/anim/maoche052.json";
            public static final String wai = "loading/anim/wai.json";
            public static final String xiongche052 = "loading/anim/xiongche052.json";
        }
        public static final class imgs {
            public static final String rgb888_background = "loading/imgs/rgb888_background.png";
            public static final String star_new = "loading/imgs/star_new.plist";
            public static final String star_new_png = "loading/imgs/star_new.png";
            public static final String starry_sky = "loading/imgs/starry_sky.plist";
            public static final String starry_sky_png = "loading/imgs/starry_sky.png";
        }
    }
    public static final class login {
        public static final class anim {
            public static final String anniu1052 = "login/anim/anniu1052.json";
            public static final String cao1 = "login/anim/cao1.json";
            public static final String cao2 = "login/anim/cao2.json";
            public static final String cao3 = "login/anim/cao3.json";
            public static final String cao4 = "login/anim/cao4.json";
            public static final String dc = "login/anim/dc.json";
            public static final String denglu = "login/anim/denglu.json";
            public static final String huli_22052 = "login/anim/huli_22052.json";
            public static final String maitian052 = "login/anim/maitian052.json";
            public static final String maogou = "login/anim/maogou.json";
            public static final String shu1 = "login/anim/shu1.json";
            public static final String tuzi_22052 = "login/anim/tuzi_22052.json";
            public static final String xiong1 = "login/anim/xiong1.json";
        }
        public static final class bk {
            public static final class anims {
                public static final String FMtubiao = "login/bk/anims/FMtubiao.json";
            }
            public static final class imgs {
                public static final String bg_baike = "login/bk/imgs/bg_baike.png";
                public static final String ic_title_bk = "login/bk/imgs/ic_title_bk.png";
            }
        }
        public static final class en {
            public static final class anims {
                public static final String biaoti = "login/en/anims/biaoti.json";
                public static final String children = "login/en/anims/children.json";
                public static final String g = "login/en/anims/g.json";
                public static final String huli = "login/en/anims/huli.json";
                public static final String maimai = "login/en/anims/maimai.json";
            }
            public static final class imgs {
                public static final String bg = "login/en/imgs/bg.png";
                public static final String bg_cloud = "login/en/imgs/bg_cloud.png";
                public static final String rgb888_bg_sky = "login/en/imgs/rgb888_bg_sky.png";
            }
        }
        public static final class enN {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String anniu = "login/enN/anims/v3_6_52_1/anniu.skel";
                    public static final String beijing = "login/enN/anims/v3_6_52_1/beijing.skel";
                    public static final String che = "login/enN/anims/v3_6_52_1/che.skel";
                    public static final String star = "login/enN/anims/v3_6_52_1/star.skel";
                    public static final String yingyu_bg = "login/enN/anims/v3_6_52_1/yingyu-bg.skel";
                    public static final String yybiaoti = "login/enN/anims/v3_6_52_1/yybiaoti.skel";
                    public static final String yybiaotili = "login/enN/anims/v3_6_52_1/yybiaotili.json";
                }
            }
        }
        public static final class gx {
            public static final class imgs {
                public static final String gxBg = "login/gx/imgs/gxBg.png";
            }
        }
        public static final class img {
            public static final String bg_input = "login/img/bg_input.png";
            public static final String bg_login_new = "login/img/bg_login_new.png";
            public static final String button_login_huawei = "login/img/button_login_huawei.png";
            public static final String button_login_phone = "login/img/button_login_phone.png";
            public static final String button_login_tourist = "login/img/button_login_tourist.png";
            public static final String button_login_visitor = "login/img/button_login_visitor.png";
            public static final String cloud = "login/img/cloud.png";
            public static final String ground = "login/img/ground.png";
            public static final String huawei_direct_login = "login/img/huawei_direct_login.png";
            public static final String huawei_direct_login_press = "login/img/huawei_direct_login_press.png";
            public static final String ic_cancel = "login/img/ic_cancel.png";
            public static final String ic_close_dialog = "login/img/ic_close_dialog.png";
            public static final String ic_code_default = "login/img/ic_code_default.png";
            public static final String ic_enter = "login/img/ic_enter.png";
            public static final String ic_huawei_font = "login/img/ic_huawei_font.png";
            public static final String ic_huawei_register = "login/img/ic_huawei_register.png";
            public static final String ic_login = "login/img/ic_login.png";
            public static final String ic_login_no = "login/img/ic_login_no.png";
            public static final String ic_login_weixin = "login/img/ic_login_weixin.png";
            public static final String ic_password_default = "login/img/ic_password_default.png";
            public static final String ic_phone_default = "login/img/ic_phone_default.png";
            public static final String ic_phone_huawei_sign = "login/img/ic_phone_huawei_sign.png";
            public static final String ic_register = "login/img/ic_register.png";
            public static final String ic_see = "login/img/ic_see.png";
            public static final String ic_see_no = "login/img/ic_see_no.png";
            public static final String login = "login/img/login.atlas";
            public static final String rooter = "login/img/rooter.png";
            public static final String sky = "login/img/sky.png";
        }
        public static final class lo {
            public static final class anims {
                public static final String biaoti = "login/lo/anims/biaoti.json";
                public static final String cat = "login/lo/anims/cat.json";
                public static final String wxr = "login/lo/anims/wxr.json";
            }
            public static final class imgs {
                public static final String rgb888_background = "login/lo/imgs/rgb888_background.png";
            }
        }
        public static final class loN {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String anniu = "login/loN/anims/v3_6_52_1/anniu.skel";
                    public static final String biaoti = "login/loN/anims/v3_6_52_1/biaoti.skel";
                    public static final String biaotili = "login/loN/anims/v3_6_52_1/biaotili.json";
                    public static final String chilun = "login/loN/anims/v3_6_52_1/chilun.skel";
                    public static final String faguangqiu = "login/loN/anims/v3_6_52_1/faguangqiu.skel";
                    public static final String fiedie = "login/loN/anims/v3_6_52_1/fiedie.skel";
                    public static final String huoche = "login/loN/anims/v3_6_52_1/huoche.skel";
                    public static final String huojian = "login/loN/anims/v3_6_52_1/huojian.skel";
                    public static final String jiantou = "login/loN/anims/v3_6_52_1/jiantou.skel";
                    public static final String jiqiren = "login/loN/anims/v3_6_52_1/jiqiren.skel";
                    public static final String maimai = "login/loN/anims/v3_6_52_1/maimai.skel";
                    public static final String tuzi = "login/loN/anims/v3_6_52_1/tuzi.skel";
                    public static final String xuanfujiqiren = "login/loN/anims/v3_6_52_1/xuanfujiqiren.skel";
                    public static final String yun = "login/loN/anims/v3_6_52_1/yun.skel";
                }
            }
            public static final class imgs {
                public static final String bg = "login/loN/imgs/bg.png";
                public static final String di_mian = "login/loN/imgs/di_mian.png";
            }
        }
        public static final class ls {
            public static final class imgs {
                public static final String lsBg = "login/ls/imgs/lsBg.png";
            }
        }
        public static final class ma {
            public static final class anims {
                public static final String jiem = "login/ma/anims/jiem.json";
                public static final String maimaiz = "login/ma/anims/maimaiz.json";
                public static final String shuzi = "login/ma/anims/shuzi.json";
                public static final String tuzi = "login/ma/anims/tuzi.json";
            }
        }
        public static final class maN {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String anniu = "login/maN/anims/v3_6_52_1/anniu.skel";
                    public static final String shuxue = "login/maN/anims/v3_6_52_1/shuxue.skel";
                    public static final String shuxueli = "login/maN/anims/v3_6_52_1/shuxueli.json";
                }
            }
            public static final class imgs {
                public static final String bg = "login/maN/imgs/bg.png";
            }
        }
        public static final class pb {
            public static final class imgs {
                public static final String rgb565_background = "login/pb/imgs/rgb565_background.png";
            }
        }
        public static final class ph {
            public static final class anims {
                public static final String jiqi1 = "login/ph/anims/jiqi1.json";
                public static final String mayi3 = "login/ph/anims/mayi3.json";
                public static final String piaocong = "login/ph/anims/piaocong.json";
                public static final String pingduDL = "login/ph/anims/pingduDL.json";
            }
            public static final class imgs {
                public static final String rgb565_background = "login/ph/imgs/rgb565_background.png";
            }
        }
        public static final class py {
            public static final class anims {
                public static final String biaoti = "login/py/anims/biaoti.json";
                public static final String gaizi = "login/py/anims/gaizi.json";
                public static final String huochegou = "login/py/anims/huochegou.json";
                public static final String kaiguan = "login/py/anims/kaiguan.json";
                public static final String lipao = "login/py/anims/lipao.json";
                public static final String zhimua = "login/py/anims/zhimua.json";
            }
            public static final class imgs {
                public static final String rgb888_bg_py = "login/py/imgs/rgb888_bg_py.png";
            }
        }
        public static final class pyN {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String anniu = "login/pyN/anims/v3_6_52_1/anniu.skel";
                    public static final String pingyinli = "login/pyN/anims/v3_6_52_1/pingyinli.json";
                    public static final String zhujiemian = "login/pyN/anims/v3_6_52_1/zhujiemian.skel";
                }
            }
        }
        public static final class rz {
            public static final class anims {
                public static final String duoduo = "login/rz/anims/duoduo.json";
                public static final String maimai = "login/rz/anims/maimai.json";
                public static final String myrz = "login/rz/anims/myrz.json";
                public static final String nanlaoshi = "login/rz/anims/nanlaoshi.json";
                public static final String nvlaoshi = "login/rz/anims/nvlaoshi.json";
                public static final String qianj = "login/rz/anims/qianj.json";
            }
            public static final class imgs {
                public static final String rgb4444_bg_cloud = "login/rz/imgs/rgb4444_bg_cloud.png";
                public static final String rgb4444_bg_scene = "login/rz/imgs/rgb4444_bg_scene.png";
                public static final String rgb888_background = "login/rz/imgs/rgb888_background.png";
            }
        }
        public static final class rzN {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String anniu = "login/rzN/anims/v3_6_52_1/anniu.skel";
                    public static final String biaoti = "login/rzN/anims/v3_6_52_1/biaoti.skel";
                    public static final String biaotili = "login/rzN/anims/v3_6_52_1/biaotili.json";
                    public static final String feiji = "login/rzN/anims/v3_6_52_1/feiji.skel";
                    public static final String huli = "login/rzN/anims/v3_6_52_1/huli.skel";
                    public static final String maimai = "login/rzN/anims/v3_6_52_1/maimai.skel";
                    public static final String niao = "login/rzN/anims/v3_6_52_1/niao.skel";
                    public static final String robot1 = "login/rzN/anims/v3_6_52_1/robot1.skel";
                    public static final String robot2 = "login/rzN/anims/v3_6_52_1/robot2.skel";
                    public static final String star = "login/rzN/anims/v3_6_52_1/star.skel";
                    public static final String tu = "login/rzN/anims/v3_6_52_1/tu.skel";
                    public static final String yun1 = "login/rzN/anims/v3_6_52_1/yun1.skel";
                    public static final String yun2 = "login/rzN/anims/v3_6_52_1/yun2.skel";
                }
            }
            public static final class imgs {
                public static final String beijing = "login/rzN/imgs/beijing.png";
                public static final String feichuan = "login/rzN/imgs/feichuan.png";
            }
            public static final class sound {
                public static final String lvo_login_rz_bgm = "login/rzN/sound/lvo_login_rz_bgm.mp3";
            }
        }
        public static final class so {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String anniu = "login/so/anims/v3_6_52_1/anniu.skel";
                    public static final String erge = "login/so/anims/v3_6_52_1/erge.skel";
                }
            }
        }
        public static final class st {
            public static final class anims {
                public static final class v3_6_52_1 {
                    public static final String anniu = "login/st/anims/v3_6_52_1/anniu.skel";
                    public static final String gushi = "login/st/anims/v3_6_52_1/gushi.skel";
                }
            }
            public static final class imgs {
                public static final String rgb888_bg = "login/st/imgs/rgb888_bg.png";
            }
        }
        public static final class xz {
            public static final class imgs {
                public static final String rgb565_bg_landing = "login/xz/imgs/rgb565_bg_landing.png";
            }
        }
    }
    public static final class main {
        public static final class anims {
            public static final class classes {
                public static final String house1c = "main/anims/classes/house1c.json";
                public static final String house2cc = "main/anims/classes/house2cc.json";
                public static final String house3c052 = "main/anims/classes/house3c052.json";
                public static final String kxts052 = "main/anims/classes/kxts052.json";
                public static final String sgj052 = "main/anims/classes/sgj052.json";
            }
            public static final class others {
                public static final String dog_side = "main/anims/others/dog_side.json";
                public static final String erge = "main/anims/others/erge.json";
                public static final String feit = "main/anims/others/feit.json";
                public static final String gou = "main/anims/others/gou.json";
                public static final String gushi = "main/anims/others/gushi.json";
                public static final String hand = "main/anims/others/hand.atlas";
                public static final String hand_json = "main/anims/others/hand.json";
                public static final String hand_png = "main/anims/others/hand.png";
                public static final String lubiao = "main/anims/others/lubiao.json";
                public static final String pinyin = "main/anims/others/pinyin.json";
                public static final String plan = "main/anims/others/plan.json";
                public static final String qipao = "main/anims/others/qipao.json";
                public static final String renzi = "main/anims/others/renzi.json";
                public static final String shuxue = "main/anims/others/shuxue.json";
                public static final String siwei = "main/anims/others/siwei.json";
                public static final String tv = "main/anims/others/tv.json";
                public static final String yingyu = "main/anims/others/yingyu.json";
            }
            public static final class v3_6_52_1 {
                public static final String KCTB = "main/anims/v3_6_52_1/KCTB.json";
                public static final String MTpinying = "main/anims/v3_6_52_1/MTpinying.json";
                public static final String YDxiezuo = "main/anims/v3_6_52_1/YDxiezuo.json";
                public static final String erge = "main/anims/v3_6_52_1/erge.json";
                public static final String guoxue1 = "main/anims/v3_6_52_1/guoxue1.json";
                public static final String gushi = "main/anims/v3_6_52_1/gushi.json";
                public static final String huaqiu = "main/anims/v3_6_52_1/huaqiu.json";
                public static final String jiantou = "main/anims/v3_6_52_1/jiantou.json";
                public static final String jiazai = "main/anims/v3_6_52_1/jiazai.json";
                public static final String kexue = "main/anims/v3_6_52_1/kexue.json";
                public static final String lishi = "main/anims/v3_6_52_1/lishi.json";
                public static final String luoji = "main/anims/v3_6_52_1/luoji.json";
                public static final String maimai = "main/anims/v3_6_52_1/maimai.json";
                public static final String paizi = "main/anims/v3_6_52_1/paizi.json";
                public static final String pingdu = "main/anims/v3_6_52_1/pingdu.json";
                public static final String pinying = "main/anims/v3_6_52_1/pinying.json";
                public static final String qmyy = "main/anims/v3_6_52_1/qmyy.json";
                public static final String renzi = "main/anims/v3_6_52_1/renzi.json";
                public static final String shenhuo = "main/anims/v3_6_52_1/shenhuo.json";
                public static final String shou = "main/anims/v3_6_52_1/shou.json";
                public static final String shuxue = "main/anims/v3_6_52_1/shuxue.json";
                public static final String yuedu = "main/anims/v3_6_52_1/yuedu.json";
                public static final String yy = "main/anims/v3_6_52_1/yy.json";
                public static final class math {
                    public static final String shuxueluoji = "main/anims/v3_6_52_1/math/shuxueluoji.json";
                }
                public static final class pinyin {
                    public static final String renzi = "main/anims/v3_6_52_1/pinyin/renzi.atlas";
                    public static final String renzi_json = "main/anims/v3_6_52_1/pinyin/renzi.json";
                }
            }
        }
        public static final class imgs {
            public static final String ad_close = "main/imgs/ad_close.png";
            public static final String avatar = "main/imgs/avatar.atlas";
            public static final String background = "main/imgs/background.png";
            public static final String bao_cun_tan_chuang = "main/imgs/bao_cun_tan_chuang.png";
            public static final String bg_cloud = "main/imgs/bg_cloud.png";
            public static final String bg_pop_coupon = "main/imgs/bg_pop_coupon.png";
            public static final String bg_yun = "main/imgs/bg_yun.png";
            public static final String btn_get_now = "main/imgs/btn_get_now.png";
            public static final String btn_use_now = "main/imgs/btn_use_now.png";
            public static final String button_cancel = "main/imgs/button_cancel.png";
            public static final String button_pop_class = "main/imgs/button_pop_class.png";
            public static final String button_pop_coupon = "main/imgs/button_pop_coupon.png";
            public static final String button_yes = "main/imgs/button_yes.png";
            public static final String cuo_wu_ui = "main/imgs/cuo_wu_ui.png";
            public static final String halo_big = "main/imgs/halo_big.png";
            public static final String halo_small = "main/imgs/halo_small.png";
            public static final String home_coupon_time = "main/imgs/home_coupon_time.png";
            public static final String homeicon = "main/imgs/homeicon.atlas";
            public static final String ic_activity = "main/imgs/ic_activity.png";
            public static final String ic_change = "main/imgs/ic_change.png";
            public static final String ic_class_edit = "main/imgs/ic_class_edit.png";
            public static final String ic_class_lock = "main/imgs/ic_class_lock.png";
            public static final String ic_close_dialog = "main/imgs/ic_close_dialog.png";
            public static final String ic_curriculum = "main/imgs/ic_curriculum.png";
            public static final String ic_determine = "main/imgs/ic_determine.png";
            public static final String ic_elrotro = "main/imgs/ic_elrotro.png";
            public static final String ic_jichu = "main/imgs/ic_jichu.png";
            public static final String ic_jinjie = "main/imgs/ic_jinjie.png";
            public static final String ic_learn_report = "main/imgs/ic_learn_report.png";
            public static final String ic_more = "main/imgs/ic_more.png";
            public static final String ic_parent = "main/imgs/ic_parent.png";
            public static final String ic_receive_fail = "main/imgs/ic_receive_fail.png";
            public static final String ic_receive_success = "main/imgs/ic_receive_success.png";
            public static final String ic_selected = "main/imgs/ic_selected.png";
            public static final String ic_sync = "main/imgs/ic_sync.png";
            public static final String ic_tigao = "main/imgs/ic_tigao.png";
            public static final String jieshao = "main/imgs/jieshao.png";
            public static final String ju_2 = "main/imgs/ju_2.png";
            public static final String ju_3 = "main/imgs/ju_3.png";
            public static final String level_content = "main/imgs/level_content.fnt";
            public static final String level_title = "main/imgs/level_title.fnt";
            public static final String main = "main/imgs/main.atlas";
            public static final String password = "main/imgs/password.atlas";
            public static final String pop_btn_next = "main/imgs/pop_btn_next.png";
            public static final String pop_register_tips = "main/imgs/pop_register_tips.png";
            public static final String que_ding_an_niu = "main/imgs/que_ding_an_niu.png";
            public static final String rating_bar_full = "main/imgs/rating_bar_full.png";
            public static final String rating_bar_null = "main/imgs/rating_bar_null.png";
            public static final String rgb4444_bg_baike = "main/imgs/rgb4444_bg_baike.png";
            public static final String rgb565_bg2 = "main/imgs/rgb565_bg2.png";
            public static final String select_head = "main/imgs/select_head.atlas";
            public static final String shu = "main/imgs/shu.png";
            public static final String slide_guide = "main/imgs/slide_guide.png";
            public static final String star = "main/imgs/star.plist";
            public static final String star_png = "main/imgs/star.png";
            public static final String update = "main/imgs/update.atlas";
            public static final String xiaoxi = "main/imgs/xiaoxi.png";
            public static final class LevelSelect {
                public static final String card = "main/imgs/LevelSelect/card.atlas";
                public static final String detail = "main/imgs/LevelSelect/detail.atlas";
                public static final String level = "main/imgs/LevelSelect/level.atlas";
                public static final String stage_change_ic_check = "main/imgs/LevelSelect/stage_change_ic_check.png";
                public static final String stage_change_ic_enter = "main/imgs/LevelSelect/stage_change_ic_enter.png";
                public static final String stage_change_pic_bg = "main/imgs/LevelSelect/stage_change_pic_bg.png";
                public static final String stage_change_pic_block = "main/imgs/LevelSelect/stage_change_pic_block.png";
                public static final String stage_change_pic_card_border = "main/imgs/LevelSelect/stage_change_pic_card_border.png";
                public static final String stage_change_pic_title = "main/imgs/LevelSelect/stage_change_pic_title.png";
                public static final String title = "main/imgs/LevelSelect/title.atlas";
            }
        }
        public static final class imgs2 {
            public static final String arrow = "main/imgs2/arrow.png";
            public static final String artGallery_title = "main/imgs2/artGallery_title.png";
            public static final String avatar = "main/imgs2/avatar.atlas";
            public static final String bg_raise_child = "main/imgs2/bg_raise_child.png";
            public static final String book_wait = "main/imgs2/book_wait.png";
            public static final String btn_determine = "main/imgs2/btn_determine.png";
            public static final String btn_download = "main/imgs2/btn_download.png";
            public static final String btn_open = "main/imgs2/btn_open.png";
            public static final String calligraphy_island = "main/imgs2/calligraphy_island.png";
            public static final String calligraphy_island_title = "main/imgs2/calligraphy_island_title.png";
            public static final String cover_calligraphy = "main/imgs2/cover_calligraphy.png";
            public static final String cover_character_copy = "main/imgs2/cover_character_copy.png";
            public static final String cover_encyclopedia = "main/imgs2/cover_encyclopedia.png";
            public static final String cover_encyclopedia_sec = "main/imgs2/cover_encyclopedia_sec.png";
            public static final String cover_enlightenment = "main/imgs2/cover_enlightenment.png";
            public static final String cover_fun_reading = "main/imgs2/cover_fun_reading.png";
            public static final String cover_national_study = "main/imgs2/cover_national_study.png";
            public static final String cover_painting = "main/imgs2/cover_painting.png";
            public static final String cover_pc_reading = "main/imgs2/cover_pc_reading.png";
            public static final String cover_picture_book = "main/imgs2/cover_picture_book.png";
            public static final String cover_read = "main/imgs2/cover_read.png";
            public static final String cover_read_book = "main/imgs2/cover_read_book.png";
            public static final String cover_song_story = "main/imgs2/cover_song_story.png";
            public static final String cover_story = "main/imgs2/cover_story.png";
            public static final String cover_xgx = "main/imgs2/cover_xgx.png";
            public static final String cover_xz = "main/imgs2/cover_xz.png";
            public static final String downalod_progress_bg = "main/imgs2/downalod_progress_bg.png";
            public static final String download_fail = "main/imgs2/download_fail.png";
            public static final String download_progress = "main/imgs2/download_progress.png";
            public static final String enlightenment_read = "main/imgs2/enlightenment_read.png";
            public static final String enlightenment_title = "main/imgs2/enlightenment_title.png";
            public static final String free_sel = "main/imgs2/free_sel.png";
            public static final String free_unsel = "main/imgs2/free_unsel.png";
            public static final String guide_line = "main/imgs2/guide_line.png";
            public static final String guide_tz_unsel = "main/imgs2/guide_tz_unsel.png";
            public static final String guide_yw_sel = "main/imgs2/guide_yw_sel.png";
            public static final String guide_yw_unsel = "main/imgs2/guide_yw_unsel.png";
            public static final String halo_big = "main/imgs2/halo_big.png";
            public static final String halo_small = "main/imgs2/halo_small.png";
            public static final String hand = "main/imgs2/hand.png";
            public static final String home_mask = "main/imgs2/home_mask.png";
            public static final String ic_act = "main/imgs2/ic_act.png";
            public static final String ic_detaill = "main/imgs2/ic_detaill.png";
            public static final String ic_download_big = "main/imgs2/ic_download_big.png";
            public static final String ic_dui_big = "main/imgs2/ic_dui_big.png";
            public static final String ic_growth_house = "main/imgs2/ic_growth_house.png";
            public static final String ic_lock_big = "main/imgs2/ic_lock_big.png";
            public static final String ic_parents_big = "main/imgs2/ic_parents_big.png";
            public static final String ic_report = "main/imgs2/ic_report.png";
            public static final String ic_set = "main/imgs2/ic_set.png";
            public static final String ic_store = "main/imgs2/ic_store.png";
            public static final String ic_study = "main/imgs2/ic_study.png";
            public static final String main = "main/imgs2/main.atlas";
            public static final String main_select = "main/imgs2/main_select.atlas";
            public static final String ph_phonics = "main/imgs2/ph_phonics.png";
            public static final String pic_en = "main/imgs2/pic_en.png";
            public static final String pic_lo = "main/imgs2/pic_lo.png";
            public static final String pic_ma = "main/imgs2/pic_ma.png";
            public static final String pic_math = "main/imgs2/pic_math.png";
            public static final String pic_py = "main/imgs2/pic_py.png";
            public static final String pic_rz = "main/imgs2/pic_rz.png";
            public static final String pic_rz_actor = "main/imgs2/pic_rz_actor.png";
            public static final String pic_sw = "main/imgs2/pic_sw.png";
            public static final String py_language_img = "main/imgs2/py_language_img.png";
            public static final String py_phonics_img = "main/imgs2/py_phonics_img.png";
            public static final String raise_child_curtain = "main/imgs2/raise_child_curtain.png";
            public static final String raise_child_table = "main/imgs2/raise_child_table.png";
            public static final String rgb888_background = "main/imgs2/rgb888_background.png";
            public static final String title_calligraphy = "main/imgs2/title_calligraphy.png";
            public static final String title_en = "main/imgs2/title_en.png";
            public static final String title_ma = "main/imgs2/title_ma.png";
            public static final String title_ph_phonics = "main/imgs2/title_ph_phonics.png";
            public static final String title_txt_dl = "main/imgs2/title_txt_dl.png";
            public static final String title_txt_free = "main/imgs2/title_txt_free.png";
            public static final String title_txt_mtyd = "main/imgs2/title_txt_mtyd.png";
            public static final String title_txt_qzyd = "main/imgs2/title_txt_qzyd.png";
            public static final String title_txt_ydxzk = "main/imgs2/title_txt_ydxzk.png";
            public static final String title_write = "main/imgs2/title_write.png";
            public static final String tz_title = "main/imgs2/tz_title.png";
            public static final String zi_erge = "main/imgs2/zi_erge.png";
            public static final String zi_gushi = "main/imgs2/zi_gushi.png";
        }
    }
    public static final class music {
        public static final class bgm {
            public static final String bgm = "music/bgm/bgm.mp3";
            public static final String bgm_class = "music/bgm/bgm_class.mp3";
            public static final String bgm_english = "music/bgm/bgm_english.mp3";
            public static final String bgm_logic = "music/bgm/bgm_logic.mp3";
            public static final String bgm_login = "music/bgm/bgm_login.mp3";
            public static final String bgm_math = "music/bgm/bgm_math.mp3";
            public static final String bgm_mz = "music/bgm/bgm_mz.mp3";
            public static final String bgm_renzi_2jicaidan = "music/bgm/bgm_renzi_2jicaidan.mp3";
        }
        public static final class chinese {
            public static final String sfx_neirongx_chuxian = "music/chinese/sfx_neirongx_chuxian.mp3";
            public static final String sfx_neirongx_chuxian2 = "music/chinese/sfx_neirongx_chuxian2.mp3";
            public static final String svo_bianzibianyin = "music/chinese/svo_bianzibianyin.mp3";
            public static final String svo_erge = "music/chinese/svo_erge.mp3";
            public static final String svo_juzipipei = "music/chinese/svo_juzipipei.mp3";
            public static final String svo_renshihanzi = "music/chinese/svo_renshihanzi.mp3";
            public static final String svo_zhucitiankong = "music/chinese/svo_zhucitiankong.mp3";
        }
        public static final class chineseJ {
            public static final String sfx_neirongx_chuxian = "music/chineseJ/sfx_neirongx_chuxian.mp3";
            public static final String sfx_neirongx_chuxian2 = "music/chineseJ/sfx_neirongx_chuxian2.mp3";
            public static final String svo_ch2 = "music/chineseJ/svo_ch2.mp3";
            public static final String svo_ch5 = "music/chineseJ/svo_ch5.mp3";
            public static final String svo_renshihanzi = "music/chineseJ/svo_renshihanzi.mp3";
        }
        public static final class en {
            public static final String svo_1_24_ch1 = "music/en/svo_1_24_ch1.mp3";
            public static final String svo_1_24_ch2 = "music/en/svo_1_24_ch2.mp3";
            public static final String svo_1_24_ch3 = "music/en/svo_1_24_ch3.mp3";
            public static final String svo_1_24_ch4 = "music/en/svo_1_24_ch4.mp3";
            public static final String svo_1_24_ch5 = "music/en/svo_1_24_ch5.mp3";
            public static final String svo_1_24_ch6 = "music/en/svo_1_24_ch6.mp3";
            public static final class hihello {
                public static final String svo_hihello01 = "music/en/hihello/svo_hihello01.mp3";
                public static final String svo_hihello02 = "music/en/hihello/svo_hihello02.mp3";
                public static final String svo_hihello03 = "music/en/hihello/svo_hihello03.mp3";
            }
            public static final class iam {
            }
            public static final class info {
                public static final String svo_13_36_01 = "music/en/info/svo_13_36_01.mp3";
            }
        }
        public static final class hh {
            public static final String lvo_welcome_ps = "music/hh/lvo_welcome_ps.mp3";
            public static final String svo_lesson1 = "music/hh/svo_lesson1.mp3";
            public static final String svo_lesson1_ok = "music/hh/svo_lesson1_ok.mp3";
            public static final String svo_lesson2 = "music/hh/svo_lesson2.mp3";
            public static final String svo_lesson2_ok = "music/hh/svo_lesson2_ok.mp3";
            public static final String svo_lesson3 = "music/hh/svo_lesson3.mp3";
            public static final String svo_lesson3_ok = "music/hh/svo_lesson3_ok.mp3";
            public static final String svo_lesson4 = "music/hh/svo_lesson4.mp3";
            public static final String svo_lesson4_ok = "music/hh/svo_lesson4_ok.mp3";
            public static final String svo_lesson5 = "music/hh/svo_lesson5.mp3";
            public static final String svo_lesson5_ok = "music/hh/svo_lesson5_ok.mp3";
        }
        public static final class hz {
        }
        public static final class lo {
        }
        public static final class ma {
        }
        public static final class main {
            public static final String sfx_feichuanchuxian = "music/main/sfx_feichuanchuxian.mp3";
            public static final String sfx_xingqiudongzuo = "music/main/sfx_xingqiudongzuo.mp3";
            public static final String sfx_xuanzexingqiu = "music/main/sfx_xuanzexingqiu.mp3";
            public static final String svo_bk_1 = "music/main/svo_bk_1.mp3";
            public static final String svo_bk_2 = "music/main/svo_bk_2.mp3";
            public static final String svo_bk_3 = "music/main/svo_bk_3.mp3";
            public static final String svo_bk_4 = "music/main/svo_bk_4.mp3";
            public static final String svo_bk_5 = "music/main/svo_bk_5.mp3";
            public static final String svo_bk_title = "music/main/svo_bk_title.mp3";
            public static final String svo_ea = "music/main/svo_ea.mp3";
            public static final String svo_eb = "music/main/svo_eb.mp3";
            public static final String svo_eg = "music/main/svo_eg.mp3";
            public static final String svo_en_1 = "music/main/svo_en_1.mp3";
            public static final String svo_en_2 = "music/main/svo_en_2.mp3";
            public static final String svo_en_3 = "music/main/svo_en_3.mp3";
            public static final String svo_en_title = "music/main/svo_en_title.mp3";
            public static final String svo_er_story_title = "music/main/svo_er_story_title.mp3";
            public static final String svo_home_circle_guide = "music/main/svo_home_circle_guide.mp3";
            public static final String svo_home_guide = "music/main/svo_home_guide.mp3";
            public static final String svo_home_welcome = "music/main/svo_home_welcome.mp3";
            public static final String svo_hw = "music/main/svo_hw.mp3";
            public static final String svo_hw_welcome = "music/main/svo_hw_welcome.mp3";
            public static final String svo_kfz = "music/main/svo_kfz.mp3";
            public static final String svo_mf_guide = "music/main/svo_mf_guide.mp3";
            public static final String svo_ml_1 = "music/main/svo_ml_1.mp3";
            public static final String svo_ml_2 = "music/main/svo_ml_2.mp3";
            public static final String svo_ml_title = "music/main/svo_ml_title.mp3";
            public static final String svo_more_class_1 = "music/main/svo_more_class_1.mp3";
            public static final String svo_more_class_title = "music/main/svo_more_class_title.mp3";
            public static final String svo_more_guide1 = "music/main/svo_more_guide1.mp3";
            public static final String svo_more_guide2 = "music/main/svo_more_guide2.mp3";
            public static final String svo_mtqwpy = "music/main/svo_mtqwpy.mp3";
            public static final String svo_new_user_scholarship = "music/main/svo_new_user_scholarship.mp3";
            public static final String svo_page = "music/main/svo_page.mp3";
            public static final String svo_ph = "music/main/svo_ph.mp3";
            public static final String svo_ph_eb_title = "music/main/svo_ph_eb_title.mp3";
            public static final String svo_py = "music/main/svo_py.mp3";
            public static final String svo_scroll_guide = "music/main/svo_scroll_guide.mp3";
            public static final String svo_story = "music/main/svo_story.mp3";
            public static final String svo_today_tips = "music/main/svo_today_tips.mp3";
            public static final String svo_today_tips_sec = "music/main/svo_today_tips_sec.mp3";
            public static final String svo_welcome = "music/main/svo_welcome.mp3";
            public static final String svo_yw_1 = "music/main/svo_yw_1.mp3";
            public static final String svo_yw_2 = "music/main/svo_yw_2.mp3";
            public static final String svo_yw_3 = "music/main/svo_yw_3.mp3";
            public static final String svo_yw_title = "music/main/svo_yw_title.mp3";
        }
        public static final class mz {
            public static final String svo_ch1 = "music/mz/svo_ch1.mp3";
            public static final String svo_ch2_4 = "music/mz/svo_ch2_4.mp3";
            public static final String svo_ch3_5 = "music/mz/svo_ch3_5.mp3";
            public static final String svo_ch6 = "music/mz/svo_ch6.mp3";
        }
        public static final class other {
            public static final String sfx_download = "music/other/sfx_download.mp3";
            public static final String sfx_unlock = "music/other/sfx_unlock.mp3";
            public static final String svo_get_free_class = "music/other/svo_get_free_class.mp3";
            public static final String svo_wecome_jpkt = "music/other/svo_wecome_jpkt.mp3";
        }
        public static final class py {
            public static final String svo_o = "music/py/svo_o.mp3";
            public static final String svo_switch_begin = "music/py/svo_switch_begin.mp3";
            public static final String svo_switch_prompt = "music/py/svo_switch_prompt.mp3";
            public static final String svo_wo = "music/py/svo_wo.mp3";
        }
        public static final class voice {
            public static final String lvo_czw = "music/voice/lvo_czw.mp3";
            public static final String lvo_guide_back = "music/voice/lvo_guide_back.mp3";
            public static final String lvo_guide_class = "music/voice/lvo_guide_class.mp3";
            public static final String lvo_guide_guidepost = "music/voice/lvo_guide_guidepost.mp3";
            public static final String lvo_guide_hand = "music/voice/lvo_guide_hand.mp3";
            public static final String lvo_guide_house_1 = "music/voice/lvo_guide_house_1.mp3";
            public static final String lvo_guide_house_2 = "music/voice/lvo_guide_house_2.mp3";
            public static final String lvo_guide_house_3 = "music/voice/lvo_guide_house_3.mp3";
            public static final String lvo_guide_main_slide = "music/voice/lvo_guide_main_slide.mp3";
            public static final String lvo_lock = "music/voice/lvo_lock.mp3";
            public static final String lvo_lock_4 = "music/voice/lvo_lock_4.mp3";
            public static final String lvo_lock_5 = "music/voice/lvo_lock_5.mp3";
            public static final String lvo_lock_6 = "music/voice/lvo_lock_6.mp3";
            public static final String lvo_p_lock = "music/voice/lvo_p_lock.mp3";
            public static final String lvo_space_lack = "music/voice/lvo_space_lack.mp3";
            public static final String lvo_unpay = "music/voice/lvo_unpay.mp3";
            public static final String sfx_button_in = "music/voice/sfx_button_in.mp3";
            public static final String sfx_dianji_parentsLock = "music/voice/sfx_dianji_parentsLock.mp3";
            public static final String sfx_dianji_zhishipai = "music/voice/sfx_dianji_zhishipai.mp3";
            public static final String sfx_gou_chuxian = "music/voice/sfx_gou_chuxian.mp3";
            public static final String sfx_gou_huanchangjing_pao = "music/voice/sfx_gou_huanchangjing_pao.mp3";
            public static final String sfx_gou_wulipaochulai = "music/voice/sfx_gou_wulipaochulai.mp3";
            public static final String sfx_goudaha_xin = "music/voice/sfx_goudaha_xin.mp3";
            public static final String sfx_goujiao_xin = "music/voice/sfx_goujiao_xin.mp3";
            public static final String sfx_goutushe = "music/voice/sfx_goutushe.mp3";
            public static final String sfx_guanmen = "music/voice/sfx_guanmen.mp3";
            public static final String sfx_jisuanqi_cuowu = "music/voice/sfx_jisuanqi_cuowu.mp3";
            public static final String sfx_jisuanqi_shuzianjian = "music/voice/sfx_jisuanqi_shuzianjian.mp3";
            public static final String sfx_jisuanqi_zhengque = "music/voice/sfx_jisuanqi_zhengque.mp3";
            public static final String sfx_kaiguan_parentsLock = "music/voice/sfx_kaiguan_parentsLock.mp3";
            public static final String sfx_kaimen = "music/voice/sfx_kaimen.mp3";
            public static final String sfx_kaimenhou_paojinqu = "music/voice/sfx_kaimenhou_paojinqu.mp3";
            public static final String svo_ch = "music/voice/svo_ch.mp3";
            public static final String svo_fl_guide3 = "music/voice/svo_fl_guide3.mp3";
            public static final String svo_kxts = "music/voice/svo_kxts.mp3";
            public static final String svo_lj = "music/voice/svo_lj.mp3";
            public static final String svo_lock = "music/voice/svo_lock.mp3";
            public static final String svo_lock_4 = "music/voice/svo_lock_4.mp3";
            public static final String svo_ls = "music/voice/svo_ls.mp3";
            public static final String svo_sh = "music/voice/svo_sh.mp3";
            public static final String svo_space_lack = "music/voice/svo_space_lack.mp3";
            public static final String svo_switch_rz = "music/voice/svo_switch_rz.mp3";
            public static final String svo_unpay = "music/voice/svo_unpay.mp3";
            public static final String svo_welcome_bk_left = "music/voice/svo_welcome_bk_left.mp3";
            public static final String svo_welcome_bk_right = "music/voice/svo_welcome_bk_right.mp3";
            public static final String svo_welcome_en = "music/voice/svo_welcome_en.mp3";
            public static final String svo_welcome_lo = "music/voice/svo_welcome_lo.mp3";
            public static final String svo_welcome_ma = "music/voice/svo_welcome_ma.mp3";
            public static final String svo_welcome_py = "music/voice/svo_welcome_py.mp3";
            public static final String svo_welcome_rz = "music/voice/svo_welcome_rz.mp3";
            public static final String svo_welcome_so = "music/voice/svo_welcome_so.mp3";
            public static final String svo_welcome_st = "music/voice/svo_welcome_st.mp3";
        }
        public static final class wk {
            public static final String svo_abcmm = "music/wk/svo_abcmm.mp3";
            public static final String svo_lzt = "music/wk/svo_lzt.mp3";
            public static final String svo_rzmh = "music/wk/svo_rzmh.mp3";
            public static final String svo_szmh = "music/wk/svo_szmh.mp3";
            public static final String svo_wdzp = "music/wk/svo_wdzp.mp3";
            public static final String svo_zqhh = "music/wk/svo_zqhh.mp3";
            public static final String svo_zyh = "music/wk/svo_zyh.mp3";
        }
    }
    public static final class parents {
        public static final String ic_back = "parents/ic_back.png";
        public static final String ic_class_centre = "parents/ic_class_centre.png";
        public static final String ic_information = "parents/ic_information.png";
        public static final String ic_setting = "parents/ic_setting.png";
        public static final String parent = "parents/parent.atlas";
        public static final String title_parent = "parents/title_parent.png";
        public static final class setting {
            public static final String ps_button_close = "parents/setting/ps_button_close.png";
            public static final String ps_button_sure = "parents/setting/ps_button_sure.png";
        }
    }
    public static final class videoplayer {
        public static final class imgs {
            public static final String background_01 = "videoplayer/imgs/background_01.png";
            public static final String ic_back = "videoplayer/imgs/ic_back.png";
            public static final String ic_projection_screen = "videoplayer/imgs/ic_projection_screen.png";
            public static final String list_sel = "videoplayer/imgs/list_sel.png";
            public static final String list_unsel = "videoplayer/imgs/list_unsel.png";
            public static final String loading_circle = "videoplayer/imgs/loading_circle.png";
            public static final String music_ic_lock = "videoplayer/imgs/music_ic_lock.png";
            public static final String music_ic_playing = "videoplayer/imgs/music_ic_playing.png";
            public static final String pic_play_disc = "videoplayer/imgs/pic_play_disc.png";
            public static final String pic_play_machine = "videoplayer/imgs/pic_play_machine.png";
            public static final String play_ic_music = "videoplayer/imgs/play_ic_music.png";
            public static final String play_ic_video = "videoplayer/imgs/play_ic_video.png";
            public static final String video_ic_pause = "videoplayer/imgs/video_ic_pause.png";
            public static final String video_ic_play = "videoplayer/imgs/video_ic_play.png";
            public static final String video_progress_bar = "videoplayer/imgs/video_progress_bar.png";
            public static final String video_progress_bg = "videoplayer/imgs/video_progress_bg.png";
            public static final String video_progress_point = "videoplayer/imgs/video_progress_point.png";
            public static final String voice_bg = "videoplayer/imgs/voice_bg.png";
            public static final String voice_btn_video = "videoplayer/imgs/voice_btn_video.png";
            public static final String voice_progress_bar = "videoplayer/imgs/voice_progress_bar.png";
            public static final String voice_progress_bg = "videoplayer/imgs/voice_progress_bg.png";
            public static final String voice_progress_point = "videoplayer/imgs/voice_progress_point.png";
        }
    }
    public static final class window {
        public static final class anim {
            public static final String again = "window/anim/again.json";
            public static final String exit = "window/anim/exit.json";
            public static final String light = "window/anim/light.json";
            public static final String ma_dog = "window/anim/ma_dog.json";
            public static final String rz_bg = "window/anim/rz_bg.json";
            public static final String rz_fg = "window/anim/rz_fg.json";
            public static final String star = "window/anim/star.json";
            public static final String win = "window/anim/win.json";
        }
        public static final class sound {
            public static final String sfx_effect = "window/sound/sfx_effect.mp3";
            public static final String sfx_ma_dog = "window/sound/sfx_ma_dog.mp3";
            public static final String svo_dog_win = "window/sound/svo_dog_win.mp3";
        }
    }
}
